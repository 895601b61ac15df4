/*
 * Activity that shows the nonetdialog layout. Its return button simply finishes the activity,
 * which returns the user to whatever screen opened it.
 */
package com.fenrazo.common.locatedb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrazo.common.R;

public class NoNetworkDialog extends Activity {

    private Button returnButton;
    @SuppressWarnings("unused")
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nonetdialog);

        this.returnButton = (Button) this.findViewById(R.id.returnButton);
        this.messageView = (TextView) this.findViewById(R.id.et);
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes only this activity and leaves the ones beneath it on the back
                // stack.
                NoNetworkDialog.this.finish();
            }
        });
    }

}
