/*
 * A dialog of six share buttons, each tied to its own Listener method; the dialog neither acts on
 * the choice nor dismisses itself, and leaves both to the host.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.velritec.scannerapp.R;

/**
 * The six ways to hand a document on; each button calls its listener method.
 */
public class ShareDialog extends DialogFragment {

    public interface Listener {
        void onShareImage();

        void onShareWhatsapp();

        void onShareGmail();

        void onSaveJpeg();

        void onSharePdf();

        void onPrint();
    }

    /**
     * Held only in memory, so the host sets it before showing the dialog and again after the
     * system rebuilds the fragment.
     */
    private Listener listener;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        // Each lambda reads the listener field when clicked, not when made, so a listener set
        // after creation still gets the clicks.
        view.findViewById(R.id.share_image).setOnClickListener(v -> listener.onShareImage());
        view.findViewById(R.id.share_whatsapp).setOnClickListener(v -> listener.onShareWhatsapp());
        view.findViewById(R.id.share_gmail).setOnClickListener(v -> listener.onShareGmail());
        view.findViewById(R.id.save_jpeg).setOnClickListener(v -> listener.onSaveJpeg());
        view.findViewById(R.id.share_pdf).setOnClickListener(v -> listener.onSharePdf());
        view.findViewById(R.id.print).setOnClickListener(v -> listener.onPrint());
        return view;
    }
}
