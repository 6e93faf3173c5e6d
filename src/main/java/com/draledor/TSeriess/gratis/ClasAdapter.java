/*
 * Turns a list of User objects into RecyclerView rows inflated from item_clas, one row per list
 * entry. The holder looks up its three TextViews once per row, and onBindViewHolder fills them for
 * an index. The shown position is the list order, so the list must already be in ranking order.
 * The flag set in the constructor picks, for every row, whether the third column shows accumulated
 * points or the record.
 */
package com.draledor.TSeriess.gratis;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the ranking: position, name, and points when clasificacion is true or record when
 * false.
 */
public class ClasAdapter extends RecyclerView.Adapter<ClasAdapter.ClasViewHolder> {

    private List<User> items;
    private Activity mContext;
    private boolean clasificacion;

    public ClasAdapter(List<User> items, Activity mContext, boolean clasificacion) {
        this.items = items;
        this.mContext = mContext;
        this.clasificacion = clasificacion;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ClasViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies its layout params.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_clas, viewGroup, false);
        return new ClasViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ClasViewHolder viewHolder, int i) {
        User user = items.get(i);
        // The position is the index plus one, so index 0 shows 1º and index 4 shows 5º.
        viewHolder.tvPosicion.setText(String.valueOf(i + 1) + "º");
        viewHolder.tvNombre.setText(user.getNombre_user());
        viewHolder.tvPuntos.setText(clasificacion ? user.getPuntos_acumulados() : user.getRecord());
    }

    public static class ClasViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPosicion;
        public TextView tvNombre;
        public TextView tvPuntos;

        public ClasViewHolder(View v) {
            super(v);
            tvPosicion = v.findViewById(R.id.tvPosicion);
            tvNombre = v.findViewById(R.id.tvNombre);
            tvPuntos = v.findViewById(R.id.tvPuntos);
        }
    }
}
