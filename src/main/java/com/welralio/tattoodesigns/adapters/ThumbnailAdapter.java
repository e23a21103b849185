/*
 * Feeds image URIs to a RecyclerView as square 80 dp ImageViews that the given loader fills.
 * setItems swaps the whole list and redraws. A tap or long press reports the holder's current
 * adapter position and the view, whose tag holds the URI.
 */
package com.welralio.tattoodesigns.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** A row of image thumbnails; each item view's tag is its image URI. */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {

	public interface ThumbnailClickListener {
		void onItemClick(int position, View view);
	}

	private Context context;
	private ImageLoader imageLoader;
	private ArrayList<String> items = new ArrayList<String>();
	private ThumbnailClickListener clickListener;
	private ThumbnailClickListener longClickListener;

	public ThumbnailAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setItems(ArrayList<String> items) {
		// The list is kept by reference, so the caller's later changes show only after another
		// notify call.
		this.items = items;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(ThumbnailClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** A long press on an item; without this listener a long press does nothing. */
	public void setOnItemLongClickListener(ThumbnailClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		// 80 dp in pixels: on a screen of density 2 this is 160 by 160.
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		view.setPadding(4, 4, 4, 4);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		String uri = items.get(position);
		holder.itemView.setTag(uri);
		imageLoader.displayImage(uri, (ImageView) holder.itemView);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// The position is read at tap time rather than captured at bind, so it stays
					// right after items move; it is NO_POSITION while a layout is pending.
					clickListener.onItemClick(holder.getAdapterPosition(), v);
				}
			}
		});
		// Listeners are set on every bind because views are recycled; a null clears a listener
		// left by an earlier bind.
		holder.itemView.setOnLongClickListener(longClickListener == null ? null
				: new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						longClickListener.onItemClick(holder.getAdapterPosition(), v);
						return true;
					}
				});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View itemView) {
			super(itemView);
		}
	}
}
