/*
 * Binds OrderList items, each an order line with a name, price and quantity, to rows of a
 * RecyclerView. Each non-null field is copied into its TextView. The list is held by reference, so
 * the caller must notify the adapter after changing it.
 */
package com.valbelor.qlikOrderDriver.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.models.OrderList;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {

    private Activity context;
    private List<OrderList> list = new ArrayList<>();

    public OrderListAdapter(Activity context, List<OrderList> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_order, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        OrderList item = list.get(position);
        // A null item or field leaves the row's existing text, which for a recycled holder is the
        // previous item's.
        if (item != null) {

            if (item.getOrder_name() != null) {
                holder.txtOrderName.setText(item.getOrder_name());
                Log.d("DriverApp", "onBindViewHolder: ");
            }
            if (item.getPrice() != null) {
                holder.txtPrice.setText(item.getPrice());
            }
            if (item.getQuantity() != null) {
                holder.txtQuantity.setText(item.getQuantity());
            }

        }

    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list gives 0.
        if (list.size() > 0) {
            return list.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtOrderName, txtPrice, txtQuantity;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtPrice = itemView.findViewById(R.id.txtPrice);
            txtOrderName = itemView.findViewById(R.id.txtOrderName);
            txtQuantity = itemView.findViewById(R.id.txtQuantity);

        }
    }
}
