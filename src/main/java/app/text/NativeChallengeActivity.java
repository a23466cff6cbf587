/*
 * Challenge screen that implements the core's selector and out-of-band listener callbacks. The
 * core hands over its choices through Q(Map) and reads the labels back through S(). The submit
 * button reads the entry views in answer() and passes the result to submitAnswer, and the mode
 * from ChallengeHandler decides how those views are read.
 */
package app.text;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.nsoftware.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.nsoftware.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import resources.Ids;

/**
 * The native challenge screen (text, single select, multi select, out-of-band): renderChallenge
 * builds it from the core's reply; submit sends the entered code, the chosen key (single select)
 * or the chosen keys joined with ',' (multi select), or continues (out-of-band).
 */
public class NativeChallengeActivity extends ChallengeActivity implements ClientSingleSelectorChallengeListener,
        ClientMultiSelectChallengeListener, ClientOutOfBandChallengeListener {

    /** The keys of the choices the core gave, in the order their labels are shown. */
    public List<String> keys;
    public String[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderChallenge(this, this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on each press, so the answer reflects what the views hold at that moment.
                submitAnswer(answer(), NativeChallengeActivity.this);
            }
        });
    }

    @Override
    public void Q(Map<String, String> selections) {
        // A null map clears both arrays; otherwise keys come from the map's keySet and labels from
        // its values.
        keys = (selections == null) ? null : new ArrayList<>(selections.keySet());
        labels = (selections == null) ? null : selections.values().toArray(new String[0]);
    }

    @Override
    public String[] S() {
        return labels;
    }

    /** The ACS's out-of-band text, when it gives one, stands in place of the info text. */
    @Override
    public boolean Q() {
        return true;
    }

    /** What the entry views hold, as the answer for the core; null for out-of-band. */
    public String answer() {
        LinearLayout entry = findViewById(Ids.answerLayout);
        ChallengeMode mode = ChallengeHandler.getChallengeType();
        if (mode == ChallengeMode.TEXT) {
            return ((EditText) entry.getChildAt(0)).getText().toString();
        }
        if (mode == ChallengeMode.SINGLE_SELECT) {
            // The checked button's id minus idBase gives the choice's position; a position outside
            // keys gives an empty answer.
            int index = ((RadioGroup) entry.getChildAt(0)).getCheckedRadioButtonId() - idBase;
            return (index >= 0 && index < keys.size()) ? keys.get(index) : "";
        }
        if (mode == ChallengeMode.MULTI_SELECT) {
            StringBuilder chosen = new StringBuilder();
            for (int i = 0; i < entry.getChildCount(); i++) {
                if (((CheckBox) entry.getChildAt(i)).isChecked()) {
                    // Check box i stands for keys[i]. With keys "a", "b" and "c" and boxes 0 and 2
                    // checked, the answer is "a,c"; with no box checked it is "".
                    chosen.append(chosen.length() > 0 ? "," : "").append(keys.get(i));
                }
            }
            return chosen.toString();
        }
        // Any other mode, out-of-band among them, has no entry to read.
        return null;
    }
}
