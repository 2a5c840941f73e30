/*
 * Checks that SMSMessage turns short type codes into display labels and sets its Receveied flag,
 * and that adpSMSList's getView rewrites the sent label when it reuses a row view for a different
 * message.
 */
package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rows of the SMS list: type labels and the sent box. */
@RunWith(RobolectricTestRunner.class)
public class SmsListTest {

    @Test
    public void typeCodesGiveLabels() {
        // A message built with only text and number starts with the "Textback" label.
        SMSMessage sms = new SMSMessage("Hi", "07123");
        assertEquals("Textback", sms.Type);
        sms.SetType("can");
        assertEquals("Cancel", sms.Type);
        // "TB" is not one of the codes that gets its own label here, so it falls through to
        // "Other".
        sms.SetType("TB");
        assertEquals("Other", sms.Type);
        // Receveied stays false until the "rx" code is applied.
        assertFalse(sms.Receveied);
        sms.SetType("rx");
        assertEquals("Received", sms.Type);
        assertTrue(sms.Receveied);
    }

    @Test
    public void recycledRowShowsItsOwnSmsState() {
        SMSMessage sent = new SMSMessage("Cab outside", "07123");
        sent.Sent = true;
        SMSMessage waiting = new SMSMessage("Second", "07124");
        adpSMSList adapter = new adpSMSList(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(sent, waiting)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals("SENT", ((TextView) row.findViewById(R.id.showSent)).getText().toString());
        // Passing row 0's view back as convertView makes the adapter reuse it. The label has to be
        // reset to "" for the unsent message, or row 0's "SENT" would show on row 1.
        row = adapter.getView(1, row, parent);
        assertEquals("", ((TextView) row.findViewById(R.id.showSent)).getText().toString());
    }
}
