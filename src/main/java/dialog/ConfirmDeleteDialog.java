/*
 * A dialog whose two buttons each call one Listener method; deleting and dismissing are left to
 * the listener.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.velritec.scannerapp.R;

/**
 * Asks whether a document goes from this device only or from the cloud too.
 */
public class ConfirmDeleteDialog extends DialogFragment {

    public interface Listener {
        void onDeleteWithCloud();

        void onDeleteLocalOnly();
    }

    /**
     * Kept only in memory and not in the fragment's arguments, so a dialog rebuilt after
     * recreation has no listener until the host sets it again.
     */
    private Listener listener;

    public static ConfirmDeleteDialog newInstance() {
        return new ConfirmDeleteDialog();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_delete, container, false);
        // The listener field is read at click time, so setListener may come after the view is
        // made.
        view.findViewById(R.id.delete_with_cloud).setOnClickListener(v -> listener.onDeleteWithCloud());
        view.findViewById(R.id.delete_local_only).setOnClickListener(v -> listener.onDeleteLocalOnly());
        return view;
    }
}
