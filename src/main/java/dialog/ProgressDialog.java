/*
 * A dialog that only shows the dialog_progress layout, with no buttons or callbacks; the caller
 * shows it and dismisses it.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.velritec.scannerapp.R;

public class ProgressDialog extends DialogFragment {

    /**
     * Takes no arguments, so nothing needs saving when the system rebuilds the dialog.
     */
    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_progress, container, false);
    }
}
