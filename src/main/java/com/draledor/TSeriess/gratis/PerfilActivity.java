/*
 * Shows the logged-in user's profile and their ranking among all users. The name, points and
 * record come from the local "user.txt" file, written as three newline-separated lines by
 * RegistroActivity. The user list then comes from a background HTTP request in ComprobarUser. Its
 * onPostExecute parses that list with rellenarUsuarios and sets two one-based positions: one in
 * the order the server sent, and one after sorting by record. The logout button empties the saved
 * file and closes the screen.
 */
package com.draledor.TSeriess.gratis;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class PerfilActivity extends AppCompatActivity {

    /**
     * Filled by rellenarUsuarios on the main thread in onPostExecute, then sorted in place by
     * record for the second ranking.
     */
    private List<User> usuarios = new ArrayList<>();

    private TextView tvNombre, tvPuntos, tvRecord, tvPuntosClas, tvRecordClas;
    private FrameLayout flCargando;
    private Button btCerrarSesion;

    private String nombre, puntos, record, puntosclas, recordclas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        tvNombre = findViewById(R.id.tvNombre);
        tvPuntos = findViewById(R.id.tvPuntos);
        tvRecord = findViewById(R.id.tvRecord);
        tvPuntosClas = findViewById(R.id.tvPuntosClas);
        tvRecordClas = findViewById(R.id.tvRecordClas);
        flCargando = findViewById(R.id.flCargando);
        btCerrarSesion = findViewById(R.id.btCerrarSesion);

        // Logout truncates the file to zero bytes rather than deleting it, then closes the
        // activity.
        btCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File path = PerfilActivity.this.getApplicationContext().getFilesDir();
                File file = new File(path, "user.txt");

                // The stream is only opened when the file exists, so a missing file is left
                // missing and the activity still finishes.
                if (file.exists()){
                    FileOutputStream writer = null;
                    try {
                        writer = new FileOutputStream(file);
                        String texto = "";
                        writer.write(texto.getBytes());
                        writer.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }
        });

        // Cargamos datos del fichero
        File path = getFilesDir();
        File file = new File(path, "user.txt");
        // The file length is cast to int and read with one read call, filling a buffer sized to
        // the whole file.
        int length = (int) file.length();

        byte[] bytes = new byte[length];

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            in.read(bytes);
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Expects at least three lines: name, accumulated points and record, matching the
        // "name\npoints\nrecord" text RegistroActivity writes. For example, "ana\n40\n12" gives
        // nombre "ana", puntos "40" and record "12".
        String user = new String(bytes);
        nombre = user.split("\n")[0];
        puntos = user.split("\n")[1];
        record = user.split("\n")[2];

        tvNombre.setText(nombre);
        tvPuntos.setText("P: " + puntos);
        tvRecord.setText("R: " + record);

        // The request runs off the main thread, and the ranking text views are filled later in
        // onPostExecute.
        new ComprobarUser(this, flCargando,"http://juego-usuarios.example/TM/controladores/controlador-users.php?opcion=getUsers").execute();
    }

    /**
     * Runs on the AsyncTask worker thread. It returns the whole response body with surrounding
     * whitespace trimmed. It returns null when there is no entity or when a protocol or I/O error
     * is caught, and callers treat null as failure.
     */
    private String getTextFromUrl(String link) {

        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(link);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();
            if(resEntity != null){
                return EntityUtils.toString(resEntity).trim();
            }
        }catch(ClientProtocolException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only doInBackground touches the network; onPostExecute runs on the main thread and may
     * update views.
     */
    public class ComprobarUser extends AsyncTask<String, String, String> {

        Context context;
        FrameLayout pb;
        String link;

        public ComprobarUser(Context context, FrameLayout pb, String link){
            this.context = context;
            this.pb = pb;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return getTextFromUrl(link);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null body means the request failed, and the profile screen closes instead of
            // showing partial rankings.
            if (result != null) {
                rellenarUsuarios(usuarios, result);
                boolean encontrado = false;

                // The points rank is the one-based index in the list as received, unsorted. A name
                // matching the third entry gives "3º". Names match case-insensitively.
                for (int i = 0; i < usuarios.size() && !encontrado; i++) {
                    if (usuarios.get(i).getNombre_user().equalsIgnoreCase(nombre)) {
                        puntosclas = String.valueOf(i + 1) + "º";
                        tvPuntosClas.setText("P: " +puntosclas);
                    }
                }

                // Sorting reorders the same list, so the record rank must be computed after the
                // points rank has been read.
                Collections.sort(usuarios, new CustomComparatorRecord());

                for (int i = 0; i < usuarios.size() && !encontrado; i++) {
                    if (usuarios.get(i).getNombre_user().equalsIgnoreCase(nombre)) {
                        recordclas = String.valueOf(i + 1) + "º";
                        tvRecordClas.setText("R: " +recordclas);
                    }
                }

            } else {
                finish();
            }
        }
    }

    /**
     * Orders users by record, highest first, by subtracting the parsed integers. For records "120"
     * and "80", compare gives 80 - 120 = -40, so "120" sorts first. Records must parse as int.
     */
    public class CustomComparatorRecord implements Comparator<User> {
        @Override
        public int compare(User v1, User v2) {
            return v1.getRecord() == v2.getRecord() ? 0 :
                    Integer.parseInt(v2.getRecord()) - Integer.parseInt(v1.getRecord());
        }
    }

    /**
     * The response holds blocks "item:...:::", each with fields written "key:value---". Lazy
     * groups stop at the first terminator. A missing field becomes "", and the User is built as
     * (name, email, points, record). Users are appended, not replaced.
     */
    private void rellenarUsuarios(List<User> usuarios, String result){
        Pattern p = Pattern.compile("item:(.*?):::");
        Matcher m = p.matcher(result);

        while(m.find()){
            Pattern pNu = Pattern.compile("nombre_user:(.*?)---");
            Matcher mNu = pNu.matcher(m.group(1));
            String nu = "";
            // If a field appears more than once inside an item, the last occurrence wins.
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

            usuarios.add(new User(nu, e, pa , r));
        }
    }
}
