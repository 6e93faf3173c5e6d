/*
 * Binds a list of Video items to RecyclerView rows, behaving differently by host activity, judged
 * by its class name. In a host whose name contains "reproductor", rows use the item_lista layout
 * and tapping one steps the shared player to that entry; elsewhere rows use the item layout and
 * tapping the image opens Reproductor2Activity. Only a host whose name contains "main" gets title
 * and note text. Each bind starts a RecibirImg task that downloads the row's image in the
 * background and shows it only if the view still carries the same link tag.
 */
package com.draledor.TSeriess.gratis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoViewHolder> {

    /**
     * Held by reference; every count and bind reads the current contents of this list.
     */
    private List<Video> items;
    private Activity mContext;

    public VideosAdapter(List<Video> items, Activity mContext){
        this.items = items;
        this.mContext = mContext;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VideosAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // getLocalClassName gives the activity's class name relative to the package, and
        // lowercasing makes the match case-insensitive.
        if (mContext.getLocalClassName().toLowerCase().contains("reproductor"))
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista, viewGroup, false);
        else
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);

        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideosAdapter.VideoViewHolder viewHolder, int i) {
        if (mContext.getLocalClassName().toLowerCase().contains("main")) {
            viewHolder.tvTitulo.setText(items.get(i).getTitulo());
            // The second text view shows the video's note.
            viewHolder.tvAutor.setText(items.get(i).getNota());
        }

        // Every bind starts its own download; nothing is cached between binds. The view keeps the
        // link of its latest bind, so that an earlier download of a reused row is dropped.
        viewHolder.ivImagen.setTag(R.id.ivImagen, items.get(i).getImagen());
        new RecibirImg(mContext, viewHolder.ivImagen, items.get(i).getImagen()).execute();

        // Captured at bind time, so the listener acts on the position the row had when it was last
        // bound.
        final int index = i;

        if (mContext.getLocalClassName().toLowerCase().contains("reproductor")) {
            viewHolder.llGeneral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the player by single steps from indexActual to the tapped index: with
                    // indexActual 2, tapping 5 calls next() three times and tapping 0 calls
                    // previous() twice.
                    if (Reproductor2Activity.p != null) {
                        int diferencia = index - Reproductor2Activity.indexActual;
                        if (diferencia > 0) {
                            for (int i = 0; i < diferencia; i++)
                                Reproductor2Activity.p.next();
                        } else if (diferencia < 0) {
                            for (int i = 0; i > diferencia; i--)
                                Reproductor2Activity.p.previous();
                        }
                        // Saved so that the next tap's difference is measured from this entry.
                        Reproductor2Activity.indexActual = index;
                    }
                }
            });
        } else {
            viewHolder.ivImagen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen video is stored in the static General fields as well as passed as
                    // intent extras.
                    General.id = items.get(index).getId();
                    General.titulo = items.get(index).getTitulo();
                    General.nota = items.get(index).getNota();
                    General.genero = items.get(index).getGenero();

                    Intent i = new Intent(mContext, Reproductor2Activity.class);
                    i.putExtra("titulo", General.titulo);
                    i.putExtra("id", General.id);
                    i.putExtra("nota", General.nota);
                    i.putExtra("genero", General.genero);

                    mContext.startActivity(i);
                }
            });
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImagen;
        public TextView tvTitulo;
        public TextView tvAutor;
        public LinearLayout llGeneral;

        public VideoViewHolder(View v) {
            super(v);
            ivImagen = v.findViewById(R.id.ivImagen);
            tvTitulo = v.findViewById(R.id.tvTitulo);
            tvAutor = v.findViewById(R.id.tvAutor);
            llGeneral = v.findViewById(R.id.llGeneral);
        }
    }

    /**
     * Downloads one image for one ImageView; the arguments to execute() are unused, since the link
     * comes from the constructor.
     */
    public class RecibirImg extends AsyncTask<String, Bitmap, Bitmap> {

        Context context;
        ImageView imagView;
        String link;

        public RecibirImg(Activity context, ImageView imagView, String link){
            this.context = context;
            this.imagView = imagView;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;

            try {
                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the data is not a decodable image, which
                // onPostExecute treats the same as a failed download.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection is closed in finally, whether or not decoding succeeded.
                if (connection != null)
                    connection.disconnect();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A failed download returns null and leaves the image unchanged, and so does one whose
            // view was bound again to another link. Tag "1" is set only on images that actually loaded.
            if(result != null && link.equals(imagView.getTag(R.id.ivImagen))){
                imagView.setImageBitmap(result);
                // This sets the view's plain tag, which is stored apart from the keyed
                // R.id.ivImagen tag, so the link check above is not affected.
                imagView.setTag("1");
            }
        }
    }
}
