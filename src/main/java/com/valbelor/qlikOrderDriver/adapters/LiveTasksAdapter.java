/*
 * Binds AllTasks entries to task cards in a RecyclerView. For each row, onBindViewHolder writes
 * the address, name and order number from the nested order. It turns the task status into a label
 * and decides whether the accept button shows. It also wires two taps: the button reports accept
 * or cancel to the OnJobAcceptListener, and the card opens OrderDetailActivity with the task. The
 * adapter holds the caller's list by reference, so the caller can change it and then call
 * notifyDataSetChanged.
 */
package com.valbelor.qlikOrderDriver.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.OnJobAcceptListener;
import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.activities.OrderDetailActivity;
import com.valbelor.qlikOrderDriver.models.AllTasks;

import java.util.ArrayList;
import java.util.List;

public class LiveTasksAdapter extends RecyclerView.Adapter<LiveTasksAdapter.MyViewHolder> {

    private Activity context;
    private List<AllTasks> list = new ArrayList<>();
    private OnJobAcceptListener onJobAcceptListener;
    private SessionManager sessionManager;

    /**
     * Scratch label shared by every bind; it is reset before each row's switch so one row's label
     * never carries into the next.
     */
    private String status = "";

    public LiveTasksAdapter(Activity context, List<AllTasks> list,
                            OnJobAcceptListener onJobAcceptListener) {
        this.context = context;
        // Stored by reference, not copied; the caller owns the list and must notify the adapter
        // after changing it.
        this.list = list;
        this.onJobAcceptListener = onJobAcceptListener;

        // A null context leaves sessionManager null.
        if (context != null) {
            sessionManager = new SessionManager(context);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_single_order1,
                viewGroup,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final AllTasks order = list.get(position);

        // A row whose nested order is null is left unbound, so a recycled holder keeps the
        // previous row's content.
        if (order.getOrders() != null) {

            if (order.getOrders().getDelivery_address() != null) {
                holder.txt_location.setText(order.getOrders().getDelivery_address());
            }

            // Only status "0" makes the button visible, and only "1" and "2" hide it.
            if (order.getStatus() != null && order.getOrder_id() != null) {
                if (order.getStatus().equalsIgnoreCase("0")) {
                    holder.btn_accept.setVisibility(View.VISIBLE);
                }
                status = "";
                switch (order.getStatus()) {
                    // A task at status "0" takes its label from the nested order's status: "1"
                    // gives Order Confirmed, "3" gives Order Ready, and anything else leaves the
                    // label empty.
                    case "0":
                        if (order.getOrders() != null && order.getOrders().
                                getStatus() != null) {
                            if (order.getOrders().getStatus().equalsIgnoreCase("1")) {
                                status = "Order Confirmed";
                            } else if (order.getOrders().getStatus()
                                    .equalsIgnoreCase("3")) {
                                status = "Order Ready";
                            }
                        }
                        break;
                    case "1":
                        holder.btn_accept.setVisibility(View.GONE);
                        status = "Order Pickup";
                        break;
                    case "2":
                        holder.btn_accept.setVisibility(View.GONE);
                        status = "Order Delivered";
                        break;

                }
                holder.txt_task_status.setText(status);
            }

            //set text
            if ("0".equalsIgnoreCase(order.getIs_accepted())) {
                holder.btn_accept.setText("Accept");
            } else if ("1".equalsIgnoreCase(order.getIs_accepted())) {
                holder.btn_accept.setText("Cancel Job");
            }

            holder.btn_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click goes by the button's current label, not the model, so Accept sends
                    // true, Cancel Job sends false, and any other label sends nothing.
                    if (holder.btn_accept.getText().toString().equalsIgnoreCase("Accept")) {
                        onJobAcceptListener.onClick(order, true);
                    } else if (holder.btn_accept.getText().toString().equalsIgnoreCase("Cancel Job")) {
                        onJobAcceptListener.onClick(order, false);
                    }

                }
            });

            if (order.getOrder_id() != null) {
                // For example, order id 57 shows as "ORDER #57".
                holder.txtOrderStatus.setText(String.format("%s #%s", "ORDER", order.getOrder_id()));
            }

            if (order.getOrders().getName() != null) {
                holder.txt_name.setText(order.getOrders().getName());
            }

            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderDetailActivity.start(context, order);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Both branches return the list size, so an empty list gives 0.
        if (list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_name, txtOrderStatus, txtEstimateTime, txt_location, txt_task_status;
        private Button btn_accept;
        private RelativeLayout main_layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            main_layout = itemView.findViewById(R.id.main_layout);
            txt_name = itemView.findViewById(R.id.txt_name);
            txtOrderStatus = itemView.findViewById(R.id.txtOrderStatus);
            txtEstimateTime = itemView.findViewById(R.id.txtEstimateTime);
            txt_location = itemView.findViewById(R.id.txt_location);
            txt_task_status = itemView.findViewById(R.id.txt_task_status);

            btn_accept = itemView.findViewById(R.id.btn_accept);
        }
    }
}
