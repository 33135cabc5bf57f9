/*
 * Feeds a RecyclerView with cards, one per ZadUser, each showing that user's phone number. Each
 * MyViewHolder stores itself as its view's tag, so the click handlers can ask it for the item's
 * current adapter position. A tap or long press goes first to the ClickListener given to the
 * constructor, which must not be null. It then goes to the optional plain listeners set through
 * the two setters.
 */
package com.garlero.zadisp.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlero.zadisp.R;
import com.garlero.zadisp.helper.ZadUser;

import java.util.ArrayList;

public class ZadUserCardAdapter extends RecyclerView.Adapter<ZadUserCardAdapter.MyViewHolder> {

    Context mContext;
    Fragment fragment = null;
    /**
     * Held by reference as passed in; changes the caller makes to it are shown only after the
     * adapter is notified.
     */
    private ArrayList<ZadUser> zadUsers;
    private View.OnClickListener onItemClickListener;
    private View.OnLongClickListener onLongClickListener;
    private ClickListener listener;

    public ZadUserCardAdapter(Context mContext, ArrayList<ZadUser> zadUsers, ClickListener listener) {
        this.zadUsers = zadUsers;
        this.mContext = mContext;
        this.listener = listener;

    }

    /**
     * Read when a click happens, not when a holder is built, so setting it after cards exist still
     * applies to them.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(View.OnLongClickListener longClickListener) {
        this.onLongClickListener = longClickListener;
    }

    @Override
    public ZadUserCardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, but attach is false because RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_card, parent, false);
        return new ZadUserCardAdapter.MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ZadUserCardAdapter.MyViewHolder holder, final int position) {
        ZadUser model = zadUsers.get(position);
            holder.tab_user.setText(model.getZadUserPhoneNo());
    }

    @Override
    public int getItemCount() {
        return zadUsers.size();
    }

    /**
     * Receives the touched card view and its adapter position.
     */
    public interface ClickListener {
        void onClickListener(View v, int pos);

        void onLongClickListener(View v, int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tab_user;

        public MyViewHolder(View view) {
            super(view);
            view.setTag(this);
            tab_user = (TextView) view.findViewById(R.id.tab_user);
            // Both of these are replaced by the wrapping listeners set just below, which call the
            // stored listeners themselves.
            view.setOnClickListener(onItemClickListener);
            view.setOnLongClickListener(onLongClickListener);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was
                    // removed before the tap was handled; that value is passed on unchanged.
                    listener.onClickListener(v, holder.getAdapterPosition());
                    if (onItemClickListener != null) onItemClickListener.onClick(v);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
                    listener.onLongClickListener(v, holder.getAdapterPosition());
                    if (onLongClickListener != null) onLongClickListener.onLongClick(v);
                    // The long press is consumed, so releasing it does not also count as a click.
                    return true;
                }
            });
        }
    }
}
