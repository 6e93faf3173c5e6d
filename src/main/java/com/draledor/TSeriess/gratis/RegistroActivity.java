/*
 * Handles both sign-up and login against an HTTP user service, then stores the resulting user
 * locally for PerfilActivity. Sign-up first validates the form on the main thread. ComprobarUser
 * then fetches all users and rejects a name or email already taken; otherwise it chains
 * RegisterUser with the MD5-hex password. Login sends the email and hashed password through
 * GetUser. Each task hides the shared loading overlay when it finishes. Success writes
 * "name\npoints\nrecord" to "user.txt" in the app files directory and closes the activity.
 */
package com.draledor.TSeriess.gratis;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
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

public class RegistroActivity extends AppCompatActivity {

    /**
     * Fields without the L suffix belong to the sign-up form; the L ones belong to the login form.
     */
    private EditText etNombreUser, etEmail, etPass, etConfPass, etEmailL, etPassL;
    private FrameLayout flCargando;
    private Button btSignIn, btLogIn;

    private Activity activity;

    /**
     * A field that ComprobarUser appends to on each sign-up attempt, so users parsed by earlier
     * attempts stay in the list.
     */
    private List<User> usuarios = new ArrayList<>();
    /**
     * Set by rellenarUsuario to the last item parsed from the login response; GetUser reads it
     * right after.
     */
    private User usuario;

    /**
     * Maps a value 0–15 to its lowercase hex digit for encriptaEnMD5.
     */
    private final char CONSTS_HEX[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        // Kept so the inner task classes can look up the content view for Snackbars, since they
        // receive the application context.
        activity = this;

        etNombreUser = findViewById(R.id.etUserName);
        etEmail = findViewById(R.id.etEmail);
        etPass = findViewById(R.id.etPass);
        etConfPass = findViewById(R.id.etPassConfirm);
        etEmailL = findViewById(R.id.etEmailL);
        etPassL = findViewById(R.id.etPassL);
        flCargando = findViewById(R.id.flCargando);
        btSignIn = findViewById(R.id.btRegistrar);
        btLogIn = findViewById(R.id.btLogIn);

        // Clicamos en el botón de registrar un nuevo usuario
        btSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Comprobamos que todos los campos esten completos.
                if (etNombreUser.getText().toString().equals("") || etEmail.getText().toString().equals("") ||
                        etPass.getText().toString().equals("") || etConfPass.getText().toString().equals("")){

                    View parentLayout = findViewById(android.R.id.content);
                    Snackbar sb = Snackbar.make(parentLayout, getString(R.string.rellena), Snackbar.LENGTH_LONG);
                    View sbView = sb.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    sb.show();

                } else {

                    // Comprobamos que las dos contraseñas coincidan
                    if (!etPass.getText().toString().equals(etConfPass.getText().toString())){

                        View parentLayout = findViewById(android.R.id.content);
                        Snackbar sb = Snackbar.make(parentLayout, getString(R.string.pass_no_coinciden), Snackbar.LENGTH_LONG);
                        View sbView = sb.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                        sb.show();

                    } else {

                        // The overlay stays visible until one of the chained tasks hides it.
                        flCargando.setVisibility(View.VISIBLE);
                        // Comprobamos que no exista ningún usuario con el mismo nombre o email
                        new ComprobarUser(getApplicationContext(), flCargando,"http://juego-usuarios.example/TM/controladores/controlador-users.php?opcion=getUsers").execute();
                    }
                }
            }
        });

        btLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flCargando.setVisibility(View.VISIBLE);
                // Only the MD5 hex of the password goes into the query; the email is URL-encoded
                // first.
                String passCode = encriptaEnMD5(etPassL.getText().toString());
                String email = etEmailL.getText().toString();
                new GetUser(getApplicationContext(), flCargando,"http://juego-usuarios.example/TM/controladores/controlador-users.php?opcion=getUser&email="+codificarParametro(email)+"&pass="+passCode).execute();
            }
        });
    }

    /**
     * First step of sign-up. It decides between showing an error and starting RegisterUser,
     * passing on the same context and overlay.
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

            // A null body is treated as a registration error, distinct from a name clash.
            if (result != null) {
                rellenarUsuarios(usuarios, result);
                boolean encontrado = false;

                // Stops at the first user whose name or email equals the entered one, ignoring
                // case. For example, "Ana" clashes with a stored "ana".
                for (int i = 0; i < usuarios.size() && !encontrado; i++) {
                    if (usuarios.get(i).getNombre_user().equalsIgnoreCase(etNombreUser.getText().toString()) || usuarios.get(i).getEmail().equalsIgnoreCase(etEmail.getText().toString())) {
                        encontrado = true;
                    }
                }
                // On a clash the overlay is hidden here, because no further task will run.
                if (encontrado) {
                    pb.setVisibility(View.INVISIBLE);
                    View parentLayout = activity.findViewById(android.R.id.content);
                    Snackbar sb = Snackbar.make(parentLayout, getString(R.string.error_existe), Snackbar.LENGTH_LONG);
                    View sbView = sb.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    sb.show();

                } else {
                    // The overlay is left visible; RegisterUser hides it when its response
                    // arrives.
                    String passCode = encriptaEnMD5(etPass.getText().toString());
                    new RegisterUser(context, pb,"http://juego-usuarios.example/TM/controladores/controlador-users.php?opcion=registerUser&nombre_user="+codificarParametro(etNombreUser.getText().toString())+"&email="+codificarParametro(etEmail.getText().toString())+"&pass="+passCode).execute();
                }
            } else {

                pb.setVisibility(View.INVISIBLE);
                View parentLayout = activity.findViewById(android.R.id.content);
                Snackbar sb = Snackbar.make(parentLayout, getString(R.string.error_registro), Snackbar.LENGTH_LONG);
                View sbView = sb.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                sb.show();
            }
        }
    }

    /**
     * Second step of sign-up. The server confirms by answering with the body "ok".
     */
    public class RegisterUser extends AsyncTask<String, String, String> {

        Context context;
        FrameLayout pb;
        String link;

        public RegisterUser(Context context, FrameLayout pb, String link){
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

            // Any other body, including null from a failed request, counts as failure. The
            // comparison is against the trimmed body.
            if (!"ok".equals(result)) {
                pb.setVisibility(View.INVISIBLE);
                View parentLayout = activity.findViewById(android.R.id.content);
                Snackbar sb = Snackbar.make(parentLayout, getString(R.string.error_registro), Snackbar.LENGTH_LONG);
                View sbView = sb.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                sb.show();

            } else {
                pb.setVisibility(View.INVISIBLE);
                File path = context.getFilesDir();
                File file = new File(path, "user.txt");

                // The saved user is only overwritten when the file already exists; otherwise the
                // activity closes without writing it.
                if (file.exists()){
                    FileOutputStream writer = null;
                    try {
                        writer = new FileOutputStream(file);
                        // A new user starts with zero points and zero record, in the three-line
                        // layout PerfilActivity splits.
                        String texto = etNombreUser.getText().toString() + "\n0\n0";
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
        }
    }

    /**
     * Login. A null result is reported as a connection error. A body with no item block is
     * reported as an unknown user.
     */
    public class GetUser extends AsyncTask<String, String, String> {

        Context context;
        FrameLayout pb;
        String link;

        public GetUser(Context context, FrameLayout pb, String link){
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
            // A null result falls to the connection-error branch.
            if (result != null) {

                // True means at least one item block was parsed, and usuario now holds it.
                if(rellenarUsuario(result)) {
                    File path = context.getFilesDir();
                    File file = new File(path, "user.txt");
                    FileOutputStream writer = null;
                    try {
                        writer = new FileOutputStream(file);
                        // Written with FileOutputStream, which creates the file when absent,
                        // unlike the sign-up path.
                        String texto = usuario.getNombre_user() + "\n" + usuario.getPuntos_acumulados() + "\n" + usuario.getRecord() ;
                        writer.write(texto.getBytes());
                        writer.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pb.setVisibility(View.INVISIBLE);
                    finish();
                } else {
                    View parentLayout = activity.findViewById(android.R.id.content);
                    Snackbar sb = Snackbar.make(parentLayout, getString(R.string.no_existe), Snackbar.LENGTH_LONG);
                    View sbView = sb.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    sb.show();
                    pb.setVisibility(View.INVISIBLE);
                }
            } else {

                View parentLayout = activity.findViewById(android.R.id.content);
                Snackbar sb = Snackbar.make(parentLayout, getString(R.string.error_conexion), Snackbar.LENGTH_LONG);
                View sbView = sb.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                sb.show();
                pb.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called only from doInBackground methods. It returns the trimmed body, or null when there is
     * no entity or a protocol or I/O error is caught.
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
     * Parses "item:...:::" blocks of "key:value---" fields into User objects appended to the given
     * list. A missing field becomes an empty string.
     */
    private void rellenarUsuarios(List<User> usuarios, String result){
        Pattern p = Pattern.compile("item:(.*?):::");
        Matcher m = p.matcher(result);

        while(m.find()){
            Pattern pNu = Pattern.compile("nombre_user:(.*?)---");
            Matcher mNu = pNu.matcher(m.group(1));
            String nu = "";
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

    /**
     * Uses the same item and field format as rellenarUsuarios but keeps only one User. With two
     * items, usuario ends as the second.
     */
    private boolean rellenarUsuario(String result){
        boolean encontrado = false;
        Pattern p = Pattern.compile("item:(.*?):::");
        Matcher m = p.matcher(result);

        // Set on the first match, so the result is false only when no item block appears at all.
        while(m.find()){
            encontrado = true;
            Pattern pNu = Pattern.compile("nombre_user:(.*?)---");
            Matcher mNu = pNu.matcher(m.group(1));
            String nu = "";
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
            usuario = new User(nu, e, pa , r);
        }
        return encontrado;
    }

    /**
     * Hashes the platform default-charset bytes of the text and returns 32 lowercase hex
     * characters for the 16-byte digest.
     */
    public String encriptaEnMD5(String stringAEncriptar){
        String cadenaMD5 = null;
        try {
            MessageDigest msgd = MessageDigest.getInstance("MD5");
            // The digest is always 16 bytes, so the builder is sized for exactly 32 characters.
            byte[] bytes = msgd.digest(stringAEncriptar.getBytes());
            StringBuilder strbCadenaMD5 = new StringBuilder(2 * bytes.length);
            for (int i = 0; i < bytes.length; i++) {
                // Masking before shifting keeps the nibbles in 0–15 even for negative bytes. For
                // 0xF0 (-16), bajo is 0 and alto is (240 >> 4) = 15, giving "f0". For 0x3A, the
                // output is "3a".
                int bajo = bytes[i] & 0x0f;
                int alto = (bytes[i] & 0xf0) >> 4;
                strbCadenaMD5.append(CONSTS_HEX[alto]);
                strbCadenaMD5.append(CONSTS_HEX[bajo]);
            }
            cadenaMD5 = strbCadenaMD5.toString();

        } catch (NoSuchAlgorithmException e) {

        }
        // Null only when the MD5 algorithm is unavailable.
        return cadenaMD5;
    }

    // Codifica un valor para usarlo como parámetro de la URL
    private String codificarParametro(String valor) {
        try {
            // Spaces become "+" and reserved characters are percent-encoded. For example, "a b@c"
            // becomes "a+b%40c". If UTF-8 is unsupported, the raw value is returned.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }
}
