package datamaster.easybook.smsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SMSMessageTest {

    @Test
    public void typeCodesGiveLabels() {
        SMSMessage sms = new SMSMessage("Hi", "07123");
        assertEquals("Textback", sms.Type);
        sms.SetType("can");
        assertEquals("Cancel", sms.Type);
        sms.SetType("TB");
        assertEquals("Other", sms.Type);
        assertFalse(sms.Receveied);
        sms.SetType("rx");
        assertEquals("Received", sms.Type);
        assertTrue(sms.Receveied);
    }
}
