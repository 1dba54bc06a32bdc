/*
 * Base RecyclerView adapter over a list supplied by the caller, leaving view holder creation to
 * subclasses. It keeps the host activity and a LayoutInflater built from it for subclasses to use.
 * On each bind it wires the item view's tap and long press to whichever listeners are set at that
 * moment, and each listener receives the holder's current adapter position. resizeView sizes a
 * view against the device width.
 */
package lansatix.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Held by reference, not copied, so a subclass that changes the list must notify the adapter
     * itself.
     */
    public List<T> items;
    public ClickListener itemClickListener;
    /**
     * There is no setter for this field, so it is assigned directly. Like the click listener, it
     * only reaches views bound after it is set.
     */
    public LongClickListener longClickListener;
    public final LayoutInflater inflater;
    public Activity activity;


    public ItemAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before its data exists.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        try {
            if (holder.itemView == null) {
                return;
            }

            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time, so it stays right after items move. It
                        // can be RecyclerView.NO_POSITION (-1) while an update is pending.
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }
            if (longClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        longClickListener.onItemLongClick(holder.getAdapterPosition());
                        // Returning true consumes the long press, so no click follows on release.
                        return true;
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure while wiring the listeners hides the row instead of leaving it half set
            // up.
            ex.printStackTrace();
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
    }

    public void resizeView(View view, int width, int height) {
        int baseWidth = width;
        int baseHeight = height;
        int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Width is scaled from a 720-pixel-wide design to the real screen, and height then keeps
        // the given aspect ratio. On a 1080-pixel screen, 360 by 180 becomes 540 by 270. Integer
        // division truncates, and the given width must be nonzero.
        width = deviceWidth * baseWidth / 720;
        height = width * baseHeight / baseWidth;
        // This edits the view's existing layout params in place, so the view must already have
        // them.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
    }

    //Listener
    public interface ClickListener {
        void onItemClick(int position);
    }

    public interface LongClickListener {
        void onItemLongClick(int position);
    }
}
