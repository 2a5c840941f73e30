/*
 * Builds and parses text packets made of tagged fields, each written as char 1, tag, char 2, data,
 * char 3 and kept in RawPack. Builders add fields at the end or the front, or join several values
 * with char 7 into one field through BlockOpen, BlockWrite and BlockClose. Encoded appends the
 * network address part and a char 4 terminator. Readers search RawPack: SeekData finds a tag and
 * sets SeekPos for NextData to walk the fields after it, and GetBlock splits one field at char 7
 * for GetBlockData. Seek and block reads depend on state left by the call that set them up.
 */
package datamaster.easybook.dmlibrary;

import android.util.Log;

public class cUniPack
    {
    /**
     * The whole packet text, which both the builders and the readers work on.
     */
    String RawPack;
    public String Header;
    public String Body;
    public String Footer;
    String DestAddr;
    String FromAddr;
    /**
     * Values from the last GetBlock, read by GetBlockData.
     */
    private String[] Block;
    /**
     * Text of the block being built between BlockOpen and BlockClose.
     */
    private String BldBlockH;
    public int BlockCount;
    /**
     * Written as an i: entry only when it is above 0.
     */
    int IDRef;
    /**
     * Index just past the end of the last field read, where NextData resumes.
     */
    int SeekPos;
    boolean EndOfSeek;
    /**
     * Chooses the address form that EncodeAddr produces.
     */
    boolean NetFormat;



    public cUniPack()
        {
        Clean();
        }
    public cUniPack(String PackString)
        {
        Clean();
        // An empty string leaves a clean pack. Any other string is kept whole as RawPack, and its
        // first field is parsed into Header and Body.
        if (PackString.compareTo("")==0) return;
        RawPack=PackString;
        DecodePack(PackString);
        }


    public String GetReplyAddress()
        {
        return FromAddr;
        }

    public String GetDestAddress()
    {
    return DestAddr;
    }



    public void Address(String Destination)
        {
        DestAddr=Destination;
        }

    /**
     * Each present part is written as a prefix, the value and char 8. For example, destination A,
     * source B and IDRef 5 give d:A, f:B and i:5, each followed by char 8. Empty parts are left
     * out, so with nothing set the result is empty.
     */
    private String GetNetworkAddress()
        {
        String AddStr="";

        int DesLen=DestAddr.length();
        if (DesLen>0) AddStr=AddStr+"d:"+DestAddr+ChrNetDiv;
        if (FromAddr.length()>0) AddStr=AddStr+"f:"+FromAddr+ChrNetDiv;
        if (IDRef>0) AddStr=AddStr+"i:"+IDRef+ChrNetDiv;

        return AddStr;
        }

    /**
     * Without NetFormat, the address is the destination, followed by char 7 and the source when
     * the source is longer than one character.
     */
    private String EncodeAddr()
        {
        String NewAddr="";
        if (NetFormat) return GetNetworkAddress();

        NewAddr=DestAddr;
        if (FromAddr.length()>1)
            {
            NewAddr=NewAddr+ChrBlockDiv+FromAddr;
            }
        return NewAddr;
        }

    /**
     * Reverses the plain form: text before the first char 7 is the destination and text after it
     * is the source. With more than one char 7, only the destination is kept.
     */
    private void DecodeAddress(String Address)
        {
        String[] Vect=Address.split(String.valueOf(ChrBlockDiv));

        DestAddr="";
        FromAddr="";
        if (Vect.length > 0) DestAddr = Vect[0];
        if (Vect.length==2) FromAddr=Vect[1];
        }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    // ENCODED PACK     [DATA...][NETWORK ADDR][EOT]
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public String Encoded()
        {
         // RawPack is not changed, so repeated calls give the same text.
         return RawPack+GetNetworkAddress()+ChrEndTrans;
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // Clean   -- Make Pack Clean
    //-------------------------------------------------------------------------------------------------------------------------------------------

    private void Clean()
        {
        // Every string field starts empty, so the length checks in the address builders never meet
        // null.
        RawPack="";
        Header="";
        Body="";
        Footer="";
        DestAddr="";
        FromAddr="";
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // CONTROL CHARACTERS
    //-------------------------------------------------------------------------------------------------------------------------------------------
    final char ChrSoH =1;
    /**
     * Delimiters: char 1 starts a field, 2 separates tag from data, 3 ends a field, 4 ends the
     * packet, 7 separates block values and plain addresses, and 8 ends each network address part.
     */
    final char ChrSTX =2;
    final char ChrEndTX =3;
    final char ChrEndTrans =4;
    final char ChrBlockDiv =7;
    final char ChrNetDiv =8;

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // DECODE PACK   -- Get Raw Incomming Pack
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public void DecodePack(String ReMadePack)
        {
        // Header runs from index 1, skipping the first character, up to the first char 2. Body
        // runs from after that char 2 to the next char 3. If either delimiter is missing,
        // substring throws StringIndexOutOfBoundsException, and neither this method nor the
        // constructor catches it.
        int XPos = ReMadePack.indexOf(ChrSTX);
        Header = ReMadePack.substring(1,XPos);
        int OldX = XPos;
        XPos = ReMadePack.indexOf(ChrEndTX,XPos);

        Body=ReMadePack.substring(OldX+1,XPos);  /// MISS STX
        }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    // SEEK DATA  -- GET ANY DATA FROM PACK  --  Seek in Packs are [SOH]TAGNAME[STX]...[End Tx]
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public String SeekData(String Tag)  // Over-Ords Body Field
        {
        // Putting char 1 and char 2 around the tag stops it matching inside a longer tag or the
        // data. For example, tag ID does not match a field tagged IDX.
        String TagCheck=ChrSoH+Tag+ChrSTX;
        int Xstart=RawPack.indexOf(TagCheck);
        // A missing tag clears Body, returns "" and marks the seek as ended, so an absent field
        // and an empty one look the same.
        if (Xstart==-1)
            {
            SeekPos=0;
            EndOfSeek=true;
            Body="";
            return Body;
            }

        int XstartX= RawPack.indexOf(ChrSTX,Xstart);
        int Xend=RawPack.indexOf(ChrEndTX,Xstart);

         // NextData continues right after this field's char 3.
         SeekPos=Xend + 1;
         EndOfSeek=false;

        try
            {
            Body=RawPack.substring(XstartX + 1,Xend);
            }
        catch (Exception E)
            {
            Body="";
            Log.e("Easybook","EX ******** SEEKING DATA ********");
            }
        return Body;
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    //   NEXT DATA  -  gets data from Raw packet after Call to Seek
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public String NextData()
        {
            // Reads the data of the next field, whatever its tag. For example, after seeking A in
            // [1 A 2 x 3][1 B 2 y 3], NextData returns y, and the following call returns "" with
            // EndOfSeek set.
            int Xstart=RawPack.indexOf(ChrSTX,SeekPos);
            if (Xstart==-1)
                {
                 EndOfSeek=true;
                 return "";
                 }
            // If no char 3 follows, Xend is -1: substring fails, "" is returned, and SeekPos
            // becomes 0.
            int Xend=RawPack.indexOf(ChrEndTX,SeekPos);
            SeekPos = Xend + 1;
        try
            {
            return RawPack.substring(Xstart + 1, Xend);
            }
        catch(Exception e)
            {
            Log.e("Easybook","EX ******** SEEKING NEXT DATA ********");
            return "";
            }
        }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    // Get Block Count Body
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public int GetBlock(String Tag)
        {
        // Returns 0 for a missing or empty field, and otherwise the split count plus one. For
        // example, a, b and c each followed by char 7, as BlockWrite leaves them, split into 3
        // values and return 4.
        String BlockP;
        BlockCount=0;
        BlockP=SeekData(Tag);
        if (BlockP.contentEquals(""))return 0;
        Block=BlockP.split(String.valueOf(ChrBlockDiv));
        BlockCount=Block.length+1;
        return BlockCount;
        }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    // Get Block Body
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public String GetBlockData(int Fld)
        {
        // Values are counted from 1, so GetBlockData(1) is the first value. An index outside the
        // split values, or a call before any GetBlock, logs and returns "".
        try
            {
            return Block[Fld-1];
            }
        catch (Exception E)
        {
        Log.e("Easybook", "BLOCK=**FAIL**");
        return "";
        }
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // ADD DATA  -- Add to Pack Organized as [SOH]TAG[STX]...[ETX]
    //-------------------------------------------------------------------------------------------------------------------------------------------

    public void Add(String TAG,String Data)
        {
        // Data goes in as given, so it must hold no delimiter chars; SafeCheck replaces them
        // first.
        RawPack=RawPack+ChrSoH+TAG+ChrSTX+Data+ChrEndTX;
        }

    public void AddPrimary(String TAG,String Data)
        {
        // Puts the field ahead of all others, so DecodePack, which reads only the first field,
        // picks it up as Header and Body.
        RawPack=ChrSoH+TAG+ChrSTX+Data+ChrEndTX+RawPack;
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // ADD DATA - INTEGER
    //-------------------------------------------------------------------------------------------------------------------------------------------

    public void Add(String TAG,int Data)
        {
        Add(TAG,""+Data);
        }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    // ADD IF NOT ZERO - INTEGER
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public void AddIf(String TAG,int Data)
        {
        // A zero writes no field at all, so a reader finds it absent and SeekData returns "".
        if (Data==0) return;
        Add(TAG,""+Data);
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // BLOCKS - manage a number of block fields separated by BLOCKDIV
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public void BlockOpen(String Tag)
        {
        // Opening a new block discards any block that was opened but not closed.
        BldBlockH=ChrSoH+Tag+ChrSTX;
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    // BLOCK WRTTE
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public void BlockWrite(String Data)
        {
        // Every value, including the last, is followed by char 7.
        BldBlockH=BldBlockH+Data+ChrBlockDiv;
        }

    //-------------------------------------------------------------------------------------------------------------------------------------------
    //  Close Block
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public void BlockClose()
        {
        // Must follow BlockOpen.
        RawPack=RawPack+BldBlockH+ChrEndTX;
        }
    //-------------------------------------------------------------------------------------------------------------------------------------------
    // SAFE CHECK -Make sure the other guy didnt send nasty chars
    //-------------------------------------------------------------------------------------------------------------------------------------------
    public String SafeCheck(String StringIn)
        {
        // Each replaced delimiter becomes ?, so the length is kept. For example, text containing a
        // char 3 comes back with ? in that place.
        StringIn=StringIn.replace(ChrBlockDiv,'?');
        StringIn=StringIn.replace(ChrEndTrans,'?');
        StringIn=StringIn.replace(ChrEndTX,'?');
        StringIn=StringIn.replace(ChrSTX,'?');
        StringIn=StringIn.replace(ChrSoH,'?');
        return StringIn;
        }
    }
