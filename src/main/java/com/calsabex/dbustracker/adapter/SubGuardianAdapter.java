/*
 * Shows the guardians of one student as rows with name, relation and a circular photo, where a tap
 * on the phone icon opens the dialer with that guardian's number. StudentAdapter builds one of
 * these per bind and passes the student's combined list, with the main guardian first.
 */
package com.calsabex.dbustracker.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.model.Guardian;

import java.util.ArrayList;

/**
 * Package-private, so only classes in this adapter package can create it.
 */
class SubGuardianAdapter extends RecyclerView.Adapter<SubGuardianAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<Guardian> dataList;
    private RoundedBitmapDrawable circularBitmapDrawable;

    SubGuardianAdapter(Context context, ArrayList<Guardian> dataList) {
        this.context = context;
        this.dataList = dataList;
        Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), placeholder);
        // A circular placeholder matches the circle-cropped photo that replaces it.
        circularBitmapDrawable.setCircular(true);
    }

    @Override
    public SubGuardianAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubGuardianAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sub_guardian, parent, false));
    }

    @Override
    public void onBindViewHolder(SubGuardianAdapter.MyViewHolder holder, int position) {
        holder.setData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView father_name;
        private TextView relation;
        private ImageView image;

        MyViewHolder(View view) {
            super(view);
            father_name = view.findViewById(R.id.father_name);
            relation = view.findViewById(R.id.relation);
            image = view.findViewById(R.id.image);
            // The listener is attached once, when the holder is created, and reads the position at
            // tap time, so a recycled holder always dials the guardian it currently shows.
            view.findViewById(R.id.phone1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION when the row is no longer bound to an adapter item.
                    if (position != RecyclerView.NO_POSITION)
                        context.startActivity(new Intent(Intent.ACTION_DIAL,
                                Uri.fromParts("tel", dataList.get(position).getMobile_number(), null)));
                }
            });
        }

        public void setData(Guardian guardian) {
            father_name.setText(
                    guardian.getName());
            // TextUtils.isEmpty is true for both null and "", so either falls back to the generic
            // guardian label.
            relation.setText(
                    TextUtils.isEmpty(guardian.getRelation()) ? context.getString(R.string.guardian) :
                            guardian.getRelation()
            );
            // The round placeholder is shown while the photo loads, and circleCropTransform crops
            // the loaded image to a circle.
            Glide.with(context)
                    .load(
                            guardian.getImage_url())
                    .placeholder(circularBitmapDrawable)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image);
        }
    }
}
