/*
 * Lists driver notifications. Each bind copies the address, the message, the order number and a
 * relative age of the creation time into the row. It picks the heading from the notification type:
 * "Assign" reads New Pickup Assigned and shows the extra linear layout, while "Reject" reads Task
 * Cancelled and hides it. convertToTimeAgo parses the stored timestamp and compares it with the
 * device clock to build the age text.
 */
package com.valbelor.qlikOrderDriver.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.models.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private Activity context;
    private List<Notification> list = new ArrayList<>();

    public NotificationAdapter(Activity context, List<Notification> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_notification,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Notification notification = list.get(position);

        // Each field is checked for null separately; a null field leaves that view's existing
        // text, which on a recycled holder is the previous row's.
        if (notification != null) {

            if (notification.getAddress() != null) {
                holder.txt_address.setText(notification.getAddress());
            }
            if (notification.getMessage() != null) {
                holder.txtSubHeading.setText(notification.getMessage());
            }

            if (notification.getCreated_at() != null) {
                holder.txt_created_at.setText(convertToTimeAgo(notification.getCreated_at()));
            }

            if (notification.getOrder_id() != null) {
                holder.txt_order_id.setText("Order #" + notification.getOrder_id());
            }

            if (notification.getType() != null) {

                String status = "";
                // Any other type leaves the heading empty and the linear layout as it was.
                switch (notification.getType()) {
                    case "Assign":
                        holder.layout_linear.setVisibility(View.VISIBLE);
                        status = "New Pickup Assigned";
                        break;
                    case "Reject":
                        holder.layout_linear.setVisibility(View.GONE);
                        status = "Task Cancelled";
                        break;
                }
                holder.txtHeading.setText(status);

            }


        }

    }


    /**
     * Parses dateTime as yyyy-MM-dd HH:mm:ss in the device's time zone and reports only the
     * largest whole unit. A gap of 7,500,000 ms gives hh 2 and min 5, so the result is "2 hrs
     * ago". Day results carry a trailing space.
     */
    private String convertToTimeAgo(String dateTime) {

        String time_ago = "";
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final Calendar cal = Calendar.getInstance();
        // The current time goes through the same format and back, which drops its milliseconds so
        // both dates are compared to the whole second.
        String currentTime = inputDateFormat.format(cal.getTime());
        try {
            Date date = inputDateFormat.parse(dateTime);
            Date currentTimeDate = inputDateFormat.parse(currentTime);
            long difference = currentTimeDate.getTime() - date.getTime();
            long seconds = difference / 1000;
            // Minutes and hours are taken modulo their next unit, so each holds only its own part.
            // 90,061,000 ms gives day 1, hh 1 and min 1, and the day branch wins with "1 day ago
            // ".
            long min = difference / (60 * 1000) % 60;
            long hh = difference / (60 * 60 * 1000) % 24;
            long day = difference / (24 * 60 * 60 * 1000);

            if (day > 0) {
                if (day == 1) {
                    time_ago = day + " day ago ";
                } else {
                    time_ago = day + " days ago ";
                }
            } else if (hh > 0) {
                if (hh == 1) {
                    time_ago = hh + " hr ago";
                } else {
                    time_ago = hh + " hrs ago";
                }
            } else if (min > 0) {
                if (min == 1) {
                    time_ago = min + " min ago";
                } else {
                    time_ago = min + " mins ago";
                }
            } else if (seconds >= 0) {
                time_ago = seconds + " secs ago";
            }

            Log.v("SocialApp", "Date in NewFeedAdapter===" + date);
            Log.v("SocialApp", "Date in NewFeedAdapter====min ago==" + time_ago);

        } catch (ParseException e) {
            Log.v("SocialApp", "Date Exception in NewFeedAdapter===" + e.getMessage());
        }

        return time_ago;
    }


    @Override
    public int getItemCount() {
        if (list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_order_id, txt_address, txtHeading, txtSubHeading, txt_created_at;
        private LinearLayout layout_linear;

        public MyViewHolder(@NonNull View view) {
            super(view);
            txt_order_id = view.findViewById(R.id.txt_order_id);
            txt_address = view.findViewById(R.id.txt_address);
            txtHeading = view.findViewById(R.id.txtHeading);
            txtSubHeading = view.findViewById(R.id.txtSubHeading);
            txt_created_at = view.findViewById(R.id.txt_created_at);
            layout_linear = view.findViewById(R.id.layout_linear);
        }
    }


}
