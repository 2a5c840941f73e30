/*
 * Holds one list entry for a text: number, body, creation time as HH:mm, a display label for its
 * type, and status flags. The constructor sets the label to "Textback" and stamps the time;
 * SetType turns short codes into labels through ConvType, which also sets Receveied for "rx".
 */
package datamaster.easybook.smsclient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SMSMessage {

    public String PhoneNumber;
    public String Time;
    public String Message;
    public String Type;
    public int Status;
    public boolean Sent;
    public boolean ReadyToSend;
    public boolean Delivered;
    public boolean Receveied;
    public boolean Fake;
    public int ID;

    public SMSMessage(String aMessage, String aPhoneNumber) {

        PhoneNumber = aPhoneNumber;
        Message = aMessage;
        Type = "?";
        // The "?" set above is replaced here at once with "Textback".
        SetType("tb");
        Delivered = false;
        Sent = false;
        Date currentTime = Calendar.getInstance().getTime();
        // Uses the 24-hour pattern in the default time zone, so a message made at 2:05 pm shows
        // "14:05".
        Time = new SimpleDateFormat("HH:mm").format(currentTime.getTime());

    }

    public void SetType(String aType) {
        Type = ConvType(aType);
    }

    /**
     * Codes must match exactly and case matters: "Np" gives "No Pick" but "np" gives "Other". Both
     * "aad" and "gad" give "Advert", and a null code throws NullPointerException.
     */
    public String ConvType(String aType) {
        if (aType.contentEquals("tb")) return "Textback";
        if (aType.contentEquals("or")) return "On Route";
        if (aType.contentEquals("can")) return "Cancel";
        if (aType.contentEquals("cf")) return "Confirm";
        if (aType.contentEquals("Np")) return "No Pick";
        if (aType.contentEquals("Ra")) return "Rating";
        if (aType.contentEquals("Pr")) return "Price";
        if (aType.contentEquals("srp")) return "Stripe";
        if (aType.contentEquals("pA")) return "Paid OK";
        if (aType.contentEquals("px")) return "Proxy";
        if (aType.contentEquals("mm")) return "Message";
        if (aType.contentEquals("aad")) return "Advert";
        if (aType.contentEquals("gad")) return "Advert";
        if (aType.contentEquals("jac")) return "Booking Accept";
        if (aType.contentEquals("rep")) return "Reply";
        if (aType.contentEquals("per")) return "Customer";
        if (aType.contentEquals("job")) return "Driver";
        if (aType.contentEquals("pin")) return "Pin Num";
        if (aType.contentEquals("PAN")) return "Panic";
        if (aType.contentEquals("Test")) return "Testing";
        if (aType.contentEquals("nm")) return "Forward";
        // This is the only code that sets Receveied, and no code here clears it.
        if (aType.contentEquals("rx")) {
            Receveied = true;
            return "Received";

        }

        return "Other";
    }
}
