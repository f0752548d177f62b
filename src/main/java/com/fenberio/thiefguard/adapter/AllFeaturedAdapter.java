package com.fenberio.thiefguard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.model.FeaturedItems;
import com.fenberio.thiefguard.utility.ItemClick;

import java.util.ArrayList;

/**
 * Feature rows of the dashboard. Each row's tag is its feature name, which the ItemClick
 * receiver matches against the feature strings.
 */
public class AllFeaturedAdapter extends RecyclerView.Adapter<AllFeaturedAdapter.ViewHolder> {
    Context context;
    ArrayList<FeaturedItems> featuredItems;
    ItemClick itemClick;

    public AllFeaturedAdapter(Context context, ArrayList<FeaturedItems> featuredItems, ItemClick itemClick) {
        this.context = context;
        this.featuredItems = featuredItems;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feature, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        FeaturedItems item = featuredItems.get(position);
        holder.ivFeatureIcon.setImageResource(item.getImage());
        holder.tvFeatureName.setText(item.getName());
        holder.itemView.setTag(item.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.onItemClick(holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return featuredItems.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFeatureIcon;
        TextView tvFeatureName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivFeatureIcon = itemView.findViewById(R.id.iv_feature_icon);
            tvFeatureName = itemView.findViewById(R.id.tv_feature_name);
        }
    }
}
