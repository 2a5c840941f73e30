package datamaster.easybook.dmlibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UniPackTest {

    @Test
    public void fieldsBlockAndAddressAreFramed() {
        cUniPack pack = new cUniPack();
        pack.Add("SMSi", "Ack");
        pack.Add("CH", 3);
        pack.BlockOpen("INFO");
        pack.BlockWrite("1)A");
        pack.BlockWrite("2)");
        pack.BlockClose();
        pack.Address("OALPHA");
        assertEquals("\u0001SMSi\u0002Ack\u0003\u0001CH\u00023\u0003\u0001INFO\u00021)A\u00072)\u0007\u0003"
                + "d:OALPHA\u0008\u0004", pack.Encoded());
        cUniPack plain = new cUniPack();
        plain.Add("SMSi", "Ack");
        assertEquals("\u0001SMSi\u0002Ack\u0003\u0004", plain.Encoded());
    }

    @Test
    public void receivedPacketGivesHeaderBodyAndFields() {
        cUniPack pack = new cUniPack("\u0001SMS\u0002Send\u0003\u0001Num\u000207123\u0003\u0001Msg\u0002Hi\u0003\u0004");
        assertEquals("SMS", pack.Header);
        assertEquals("Send", pack.Body);
        assertEquals("07123", pack.SeekData("Num"));
        assertEquals("Hi", pack.SeekData("Msg"));
        assertEquals("", pack.SeekData("Nu"));
        assertEquals("", pack.SeekData("Typ"));
    }
}
