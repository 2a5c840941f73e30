/*
 * Adapts a list of SMSMessage objects to rows of the sms_adp layout. Each row shows the number,
 * the text, the time with the type, and a status tag whose text and background reflect whether the
 * message was received, sent or delivered.
 */
package datamaster.easybook.smsclient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class adpSMSList extends ArrayAdapter<SMSMessage> {
    private Context mContext;
    /**
     * References the list given to the constructor, the same one handed to the superclass.
     */
    private List<SMSMessage> smsList = new ArrayList<SMSMessage>();

    public adpSMSList(Context context, ArrayList<SMSMessage> list) {
        super(context, 0 , list);
        mContext = context;
        smsList = list;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is offered. Otherwise it inflates a new row without
        // attaching it, because the parent adds it.
        View listItem = convertView;
        if(listItem == null)
            listItem = LayoutInflater.from(mContext).inflate(R.layout.sms_adp,parent,false);

        SMSMessage m = smsList.get(position);

        TextView tv=listItem.findViewById(R.id.tvNumber);
        // A trailing asterisk marks a Fake message.
        if ( m.Fake) tv.setText(m.PhoneNumber+"*");else tv.setText(m.PhoneNumber);

        tv=listItem.findViewById(R.id.tvMessage);
            tv.setText(m.Message);

        tv=listItem.findViewById(R.id.tvStatm);
            tv.setText(m.Time+" "+m.Type);


        tv = listItem.findViewById(R.id.showSent);

        // INVISIBLE keeps the tag's space, so received and sent rows stay aligned.
        if (  m.Receveied)
        {
            tv.setVisibility(View.INVISIBLE);
        }else
        {
            tv.setVisibility(View.VISIBLE);

            // A delivered message shows SENT, with the bboxgreen background only if Sent is also
            // true. A message that is sent but not delivered gets bboxgreen2. A message that is
            // neither gets empty text on yellow.
            if ( m.Delivered)
            {
                Drawable dw=mContext.getResources().getDrawable(R.drawable.bboxgreen);
                tv.setText("SENT");
                if (m.Sent)
                    tv.setBackground(dw);
            }
            else
            {
                if (  m.Sent )
                {
                    Drawable dw=mContext.getResources().getDrawable(R.drawable.bboxgreen2);
                    tv.setText("SENT");
                    tv.setBackground(dw);
                }else
                {
                    tv.setText("");
                    tv.setBackground(mContext.getResources().getDrawable(R.drawable.bboxyellow));
                }
            }
        }

        return listItem;
    }
}
