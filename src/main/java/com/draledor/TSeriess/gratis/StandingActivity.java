/*
 * Shows a ranking of users downloaded from a scoreboard service, either in the order the server
 * returns them or sorted by record, depending on the "clasificacion" intent extra. onCreate sets
 * up the list, starts the GetUsers task, and then reads the logged-in user's name, points and
 * record from a local file. The task fetches the text in the background through getTextFromUrl.
 * Back on the main thread, it parses the text with rellenarUsuarios, finds the local user's
 * position for the header row, cuts the list to 100 entries and hands it to ClasAdapter. A failed
 * download shows a red Snackbar instead.
 */
package com.draledor.TSeriess.gratis;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class StandingActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvClasificacion;
    private List<User> usuarios = new ArrayList<>();
    private TextView tvPosicion;
    private TextView tvNombre;
    private TextView tvPuntos;
    /**
     * nombre, puntos and record are filled from user.txt in onCreate; they stay empty when the
     * file is missing or empty, and an empty nombre turns off the position lookup in GetUsers.
     */
    private String nombre = "";
    private String puntos = "";
    private String record = "";
    /**
     * One-based rank of the local user in the list as shown, so the first entry gives 1.
     */
    private int posicion = 0;
    /**
     * When true, which is also the value if the extra is absent, users keep server order and the
     * header shows points; when false, users are sorted by record and the header shows the record.
     */
    private boolean clasificacion;
    private FrameLayout flCargando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standing);

        activity = this;

        clasificacion = getIntent().getBooleanExtra("clasificacion", true);

        rvClasificacion = findViewById(R.id.rvClasificacion);
        flCargando = findViewById(R.id.flCargando);
        tvPosicion = findViewById(R.id.tvPosicion);
        tvNombre = findViewById(R.id.tvNombre);
        tvPuntos = findViewById(R.id.tvPuntos);

        rvClasificacion.setHasFixedSize(true);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            rvClasificacion.setLayoutManager(new GridLayoutManager(this, 1));
        }else{
            rvClasificacion.setLayoutManager(new GridLayoutManager(this, 2));
        }

        // The task is started before user.txt is read, but onPostExecute is posted to the main
        // thread and cannot run until onCreate returns, so nombre is already set when the lookup
        // runs.
        new StandingActivity.GetUsers(this, flCargando, "http://gamescores.example/TM/controladores/controlador-users.php?opcion=getUsers").execute();

        File path = getFilesDir();
        File file = new File(path, "user.txt");
        // An empty file means nobody is logged in: the header stays empty. Otherwise the file holds
        // name, points and record on its first three lines.
        if(file.exists() && file.length() > 0){
            int length = (int) file.length();

            byte[] bytes = new byte[length];

            try {
                FileInputStream in = new FileInputStream(file);
                in.read(bytes);
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // new String(bytes) decodes with the platform default charset.
            String user = new String(bytes);

            this.nombre = user.split("\n")[0];
            this.puntos = user.split("\n")[1];
            this.record = user.split("\n")[2];
        }
    }

    /**
     * Blocking HTTP GET that is only called from doInBackground. It returns the trimmed body, or
     * null when the response has no entity or the request throws; callers treat null as a
     * connection error.
     */
    private String getTextFromUrl(String link){
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(link);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();

            if (resEntity != null) {
                return EntityUtils.toString(resEntity).trim();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Downloads the user list and fills the ranking screen; the arguments given to execute() are
     * ignored because the URL comes from the constructor, and pb is the loading overlay.
     */
    public class GetUsers extends AsyncTask<String, String, String> {

        FrameLayout pb;
        String link;
        Context context;

        public GetUsers(Context context, FrameLayout pb, String link){
            this.context = context;
            this.pb = pb;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            return getTextFromUrl(this.link);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The overlay is hidden only on success; on failure it stays visible under the
            // Snackbar.
            if(result != null){
                pb.setVisibility(View.INVISIBLE);

                // Appends to the existing usuarios list rather than replacing it.
                rellenarUsuarios(usuarios, result);

                if (clasificacion) {
                    boolean encontrado = false;
                    // Stops at the first case-insensitive name match; if nobody matches, the
                    // header views keep whatever they held before.
                    for (int i = 0; i < usuarios.size() && !encontrado && !nombre.equals(""); i++) {
                        if (usuarios.get(i).getNombre_user().equalsIgnoreCase(nombre)) {
                            encontrado = true;
                            // A match at index 0 gives posicion 1 and the header text "1º".
                            posicion = i + 1;
                            tvPosicion.setText(String.valueOf(posicion) + "º");
                            tvNombre.setText(nombre);
                            tvPuntos.setText(puntos);
                        }
                    }

                    // The search runs before the cut, so the header can show, say, 250º while the
                    // list holds only the first 100; subList returns a view of the original list.
                    if (usuarios.size() > 100)
                        usuarios = usuarios.subList(0, 100);

                    ClasAdapter adapter = new ClasAdapter(usuarios, activity, clasificacion);
                    rvClasificacion.setAdapter(adapter);
                } else {
                    boolean encontrado = false;
                    // Sorting comes before the search so that the position counts in record order,
                    // not server order.
                    Collections.sort(usuarios, new CustomComparatorRecord());
                    for (int i = 0; i < usuarios.size() && !encontrado && !nombre.equals(""); i++) {
                        if (usuarios.get(i).getNombre_user().equalsIgnoreCase(nombre)) {
                            encontrado = true;
                            posicion = i + 1;
                            tvPosicion.setText(String.valueOf(posicion) + "º");
                            tvNombre.setText(nombre);
                            // The header shows the record from the downloaded entry, not the one
                            // read from user.txt.
                            tvPuntos.setText(usuarios.get(i).getRecord());
                        }
                    }

                    if (usuarios.size() > 100)
                        usuarios = usuarios.subList(0, 100);

                    ClasAdapter adapter = new ClasAdapter(usuarios, activity, clasificacion);
                    rvClasificacion.setAdapter(adapter);
                }

            }else{
                View parentLayout = activity.findViewById(android.R.id.content);
                Snackbar bar = Snackbar.make(parentLayout, getString(R.string.error_conexion), Snackbar.LENGTH_LONG);
                View sbView = bar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));

                bar.show();
            }
        }
    }

    // Parses entries of the form "item:...:::" whose fields are "key:value---"
    private void rellenarUsuarios(List<User> usuarios, String result){
        // The non-greedy groups stop at the first ":::" or "---", so values cannot contain those
        // markers, and because '.' does not match line breaks an item must sit on one line; for
        // example "item:nombre_user:ana---puntos_acumulados:10---record:5---:::" yields name
        // "ana", email "", points "10", record "5".
        Pattern p = Pattern.compile("item:(.*?):::");
        Matcher m = p.matcher(result);
        while (m.find()){
            Pattern pNu = Pattern.compile("nombre_user:(.*?)---");
            Matcher mNu = pNu.matcher(m.group(1));
            String nu = "";
            // When a key appears several times in one item, the last match wins; a missing key
            // leaves the value as "".
            while (mNu.find()){
                nu = mNu.group(1);
            }

            Pattern pE = Pattern.compile("email:(.*?)---");
            Matcher mE = pE.matcher(m.group(1));
            String e = "";
            while (mE.find()){
                e = mE.group(1);
            }

            Pattern pPa = Pattern.compile("puntos_acumulados:(.*?)---");
            Matcher mPa = pPa.matcher(m.group(1));
            String pa = "";
            while (mPa.find()){
                pa = mPa.group(1);
            }

            Pattern pR = Pattern.compile("record:(.*?)---");
            Matcher mR = pR.matcher(m.group(1));
            String r = "";
            while (mR.find()){
                r = mR.group(1);
            }

            // Users are added in the order their items appear in the response.
            usuarios.add(new User(nu, e, pa, r));
        }
    }

    /**
     * Orders users by their record parsed as an integer, highest first: "120" against "90" gives
     * 90 - 120 = -30, so "120" sorts before "90".
     */
    public class CustomComparatorRecord implements Comparator<User> {
        @Override
        public int compare(User v1, User v2) {
            return v1.getRecord() == v2.getRecord() ? 0 : Integer.parseInt(v2.getRecord()) - Integer.parseInt(v1.getRecord());
        }
    }
}
