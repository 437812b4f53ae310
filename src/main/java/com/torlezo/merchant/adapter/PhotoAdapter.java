/*
 * Shows picked photos in a RecyclerView with a trailing add tile while fewer than nine photos
 * exist. Each bind decides from its position whether the slot is the add tile or a photo and
 * forwards taps to the PhotoListener. The list changes only through addPhoto, addPhotos and
 * removePhoto, each followed by a full refresh.
 */
package com.torlezo.merchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.ImageEntity;
import com.torlezo.merchant.glide.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent in createHolder and used for Glide in bindHolder, so it is set before
     * any bind.
     */
    private Context context;
    /**
     * Holds photos only; the add tile is implied by getItemCount.
     */
    private List<ImageEntity> photos = new ArrayList<>();
    private PhotoListener listener;

    static class PhotoHolder extends RecyclerView.ViewHolder {
        public ImageView deleteButton;
        public ImageView photoView;

        public PhotoHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.iv_del);
            photoView = itemView.findViewById(R.id.iv_photo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoHolder) holder, position);
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.layout_photo_item, parent, false));
    }

    public void bindHolder(PhotoHolder holder, final int position) {
        // add button
        if (position == photos.size()) {
            // The slot one past the last photo is the add tile, e.g. position 3 with 3 photos; its
            // delete icon is hidden but keeps its space.
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.photoView.setImageResource(R.mipmap.login_icon_photo_add_w);
            // A fresh handler on each bind; taps do nothing while no listener is set.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 添加操作
                    if (listener != null) {
                        listener.onAddClick();
                    }
                }
            });
        }
        // photo
        else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            ImageEntity image = photos.get(position);
            GlideHelper.loadPlaceholder(context, image.getImage(), holder.photoView);
            // A holder that showed the add tile keeps its add handler unless it is cleared.
            holder.photoView.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除操作
                    if (listener != null) {
                        // Passes the position bound here; every list change calls
                        // notifyDataSetChanged, which rebinds rows, so the position matches the
                        // list.
                        listener.onDeleteClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Nine or more photos hide the add tile: 3 photos give 4 items, 9 give 9; addPhotos can
        // exceed nine, and every photo is still shown.
        return photos.size() >= 9 ? photos.size() : photos.size() + 1;
    }

    /**
     * 添加照片
     */
    public void addPhoto(ImageEntity photo) {
        photos.add(photo);
        notifyDataSetChanged();
    }

    /**
     * 添加照片列表
     */
    public void addPhotos(List<ImageEntity> photos) {
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    /**
     * 删除照片
     */
    public void removePhoto(int position) {
        // The position is a photo index; one outside the list throws IndexOutOfBoundsException.
        photos.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 获取照片列表
     */
    public List<ImageEntity> getPhotos() {
        // Returns the field itself, so changes made through it get no refresh.
        return photos;
    }

    public void setListener(PhotoListener listener) {
        this.listener = listener;
    }

    public interface PhotoListener {
        /**
         * 点击添加图片
         */
        void onAddClick();

        /**
         * 点击删除图片
         */
        void onDeleteClick(int position);
    }
}
