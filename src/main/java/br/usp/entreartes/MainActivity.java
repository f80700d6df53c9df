/*
 * Hosts a navigation drawer that swaps one section fragment at a time into a content frame, using
 * a shared AppState session for login and filter state. onCreate builds the toolbar and drawer. On
 * a fresh start it restores the token, categories, interests and date window from numbered
 * preference slots. It then shows the session's section and posts a favorites request whose
 * callback stores the parsed events. Drawer items for protected sections, and the toolbar QR
 * action, go through UserActivity (request codes 1010 and 1111) when no token is present. Check-in
 * then passes through a permission request (code 0) before CameraActivity opens.
 */
package br.usp.entreartes;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Category;
import br.usp.entreartes.model.Notice;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.net.UnsubscribeTask;
import br.usp.entreartes.network.CategoryParser;
import br.usp.entreartes.network.DateUtils;
import br.usp.entreartes.network.EventParser;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.LocationListProvider;
import br.usp.entreartes.network.Logger;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends AppCompatActivity

        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Current position in sectionTitles and in the showSection cases. It is set before login is
     * launched so that onActivityResult can show the section the user picked.
     */
    private int selectedIndex;
    /**
     * Kept so that fetchFavorites can see whether a favorites request is still running and not
     * start a second one.
     */
    private HttpPostTask eventsTask;

    /**
     * Indexed by showSection's position. Entry 6 has no fragment case, so position 6 only changes
     * the title.
     */
    private String sectionTitles[] = new String[]{"Eventos", "Conquistas", "Prêmios",
            "Extrato", "Créditos", "Política de Privacidade", "Login"};
    /**
     * Obtained from AppState.getInstance in onCreate. Every handler below reads and writes the
     * token, section, dates and events through it.
     */
    private AppState userSession;
    /**
     * The last unsubscribe task started. runUnsubscribeTask checks its status before it starts
     * another.
     */
    private UnsubscribeTask syncTask;
    /**
     * Assigned in onCreate just before fetchFavorites runs. The HttpPostTask reports its reply to
     * this callback.
     */
    private ResultCallback favoriteCallback;

    /**
     * The order matters: the unsubscribe task gets the token before it is cleared. Slot 0 becomes
     * "False" and slot 3 becomes empty, so restorePreferences will not restore the token on the
     * next fresh start. The current section is then redrawn in the logged-out state.
     */
    private void resetSession(AppState userSession) {
        runUnsubscribeTask(userSession.getToken());
        userSession.setToken("");
        DateUtils.savePreference(this, 0, "False");
        DateUtils.savePreference(this, 1, "");
        DateUtils.savePreference(this, 2, "");
        DateUtils.savePreference(this, 3, "");
        showSection(selectedIndex);
    }

    /**
     * A new task replaces the old one unless the old one is still RUNNING, so a finished or
     * pending task does not block it. It is given the user value and a single-space second
     * argument.
     */
    private void runUnsubscribeTask(String user) {
        if (syncTask == null || syncTask.getStatus() != AsyncTask.Status.RUNNING) {
            syncTask = new UnsubscribeTask();
            syncTask.execute(user, " ");
        }
    }

    /**
     * Restores in this order: filter text from slot 4, then categories, interests and finally the
     * date window. When no stored list exists, categories and interests fall back to defaults,
     * which are written back so the next start finds them.
     */
    private void loadSavedState(AppState userSession) {
        String filterCategory = DateUtils.loadPreference(getApplication(), 4);
        if (filterCategory != null) {
            userSession.setFilterText(filterCategory);
        }

        ArrayList<Category> categorias;
        ArrayList<Notice> interests;
        categorias = DateUtils.loadCategories(getApplication());
        if (categorias != null) {
            userSession.setCategories(categorias);
        } else {
            //carrega lista default de eventos/filtros
            loadDefaultCategories(userSession, "");
            // This reads the field rather than the parameter. onCreate passes the field, so both
            // name the same session.
            DateUtils.saveCategories(getApplication(), this.userSession.getCategories());
        }

        //interesses do usuario
        interests = DateUtils.loadInterests(getApplication());
        if (interests != null) {
            userSession.setInterests(interests);
        } else {
            loadDefaultInterests(userSession, "");
            DateUtils.saveInterests(getApplication(), this.userSession.getInterests());
        }

        try {
            // Preference slot 5 holds the date preset as text. A value that is null or not a
            // number throws here, which skips the window setup below, and the stored-date path
            // runs instead.
            int preset = Integer.parseInt(DateUtils.loadPreference(getApplication(), 5));
            userSession.setDatePreset(preset);

            // Presets below 3 pick a fixed window from today and return without reading stored
            // dates. A preset of 0 gives start and end today, 1 gives today plus 7 days, and 2
            // gives today plus 30 days. For example, 2 on 1 March ends on 31 March. The final else
            // is unreachable for presets below 3, so negative presets also return there.
            if (userSession.getDatePreset() < 3) {
                if (userSession.getDatePreset() == 0) {
                    userSession.setStartDate(Calendar.getInstance());
                    userSession.setEndDate(Calendar.getInstance());
                } else if (userSession.getDatePreset() == 1) {
                    userSession.setStartDate(Calendar.getInstance());
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, 7);
                    userSession.setEndDate(cal);
                } else if (userSession.getDatePreset() == 2) {
                    userSession.setStartDate(Calendar.getInstance());
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_YEAR, 30);
                    userSession.setEndDate(cal);
                } else {
                    return;
                }
                return;
            }
            //se preset >= 3
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        //recupera data
        try {
            // Reached for presets of 3 or more, or after a parse failure. A missing stored end date
            // drops the preset to 1 and leaves the dates unchanged.
            String endDate = DateUtils.loadPreference(getApplication(), 7);

            if (endDate == null) {
                userSession.setDatePreset(1);
                return;
            }

            // Despite the names, fromDate holds the stored end date and toDate holds today. Today
            // is formatted and parsed with the same pattern, so the time of day drops out. For
            // example, a stored end of 5 March read on 6 March compares below today and resets the
            // preset. An end equal to today compares as 0 and is kept.
            Date fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(endDate);
            Date toDate = new SimpleDateFormat("dd/MM/yyyy").
                    parse(DateUtils.formatDate(Calendar.getInstance()));

            // An expired end date resets the preset to 1 and returns before the start date is
            // restored.
            if (fromDate.compareTo(toDate) < 0) {
                userSession.setDatePreset(1);
                return;
            }
            userSession.setEndDate(DateUtils.parseDate(endDate, "dd/MM/yyyy"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //recupera
        try {
            // Reached after a valid end date is restored, or after the end-date block threw. A
            // null start slot leaves the session's start date as it was.
            String startDate = DateUtils.loadPreference(getApplication(), 6);

            if (startDate != null) {
                userSession.setStartDate(DateUtils.parseDate(startDate, "dd/MM/yyyy"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the session already has selected events or a request is running. Otherwise
     * it posts the token with favorito=S, and the reply reaches setFavoriteEvents through
     * favoriteCallback.
     */
    private void fetchFavorites(AppState userSession) {
        if (userSession.getSelectedEvents().isEmpty()) {

            if (!(eventsTask != null && eventsTask.getStatus() == AsyncTask.Status.RUNNING)) {
                List<NameValuePair> values = new ArrayList<>();
                values.add(new BasicNameValuePair("token", this.userSession.getToken()));
                values.add(new BasicNameValuePair("favorito", "S"));

                eventsTask = new HttpPostTask(getApplicationContext(), favoriteCallback, values);
                eventsTask.execute("https://portal.example/mobile/passaportecultural/listarEventos");
            }
        }
    }

    /**
     * Does nothing when a token exists. Request code 1010 brings control back to onActivityResult,
     * which shows selectedIndex.
     */
    private void requireLogin(AppState userSession) {
        if (!userSession.hasToken()) {
            Logger.log(TAG, "login_init callback UserActivity");
            startActivityForResult(new Intent(this, UserActivity.class), 1010);
        }
    }

    private void restoreValues(AppState userSession) {
        Logger.log(TAG, "restore_values...");
    }

    /**
     * The token is restored only when slot 3 is non-blank after trimming and slot 0 equals "True".
     * For example, a slot 3 of "   " leaves an empty token and the first-run path.
     */
    private void restorePreferences(Application mApplication) {
        String loggedIn = DateUtils.loadPreference(mApplication, 0);
        String myToken = DateUtils.loadPreference(mApplication, 3);
        if (myToken != null && !TextUtils.isEmpty(myToken.trim())
                && loggedIn.equals("True")) {
            Logger.log(TAG, "loaded preferences...");
            userSession.setToken(myToken);
        } else {
            userSession.setToken("");
            Logger.log(TAG, "primeira vez....");
        }
    }

    /**
     * Replaces the session's categories with the list from CategoryParser.listCategories.
     */
    private void loadDefaultCategories(AppState userSession, String filter) {
        List<Category> categorias;
        //carrega app.categorias
        categorias = new CategoryParser().listCategories();
        userSession.setCategories(categorias);
    }

    /**
     * Replaces the session's selected events with those parsed from the reply. Once that list is
     * non-empty, later fetchFavorites calls send no request.
     */
    private void setFavoriteEvents(AppState userSession, String reply) {
        //carrega app.eventos
        userSession.setSelectedEvents(new EventParser().parseEvents(reply));
    }

    /**
     * Fills the session's interests from LocationListProvider.getLocations.
     */
    private void loadDefaultInterests(AppState userSession, String filter) {
        //interesses do usuario
        LocationListProvider locProvider = new LocationListProvider();
        userSession.setInterests(locProvider.getLocations());
    }

    /**
     * Records the position, then replaces the fragment for cases 0 to 5, each under its own tag.
     * Position 6 and anything else only change the title. The title lookup needs a position from 0
     * to 6, the length of sectionTitles.
     */
    private void showSection(int position) {
        this.selectedIndex = position;
        Logger.log(TAG, "::selectItem: posicao " + position);
        FragmentTransaction ft;
        switch (position) {
            case 0:
                ft = getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is in content_frame, so only one section shows
                // at a time.
                ft.replace(R.id.content_frame, new EventTabsFragment(), "FRAGMENT_EVENTS");
                ft.commit();
                break;
            case 1:
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new ConquistasFragment(), "FRAGMENT_CONQUISTAS");
                ft.commit();
                break;
            case 2:
                //load prêmios...
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new PremiosFragment(), "FRAGMENT_PREMIO");
                ft.commit();
                break;
            case 3:
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new ExtratoFragment(), "FRAGMENT_EXTRATO");
                ft.commit();
                break;
            case 4:
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new AboutFragment(), "FRAGMENT_CREDITO");
                ft.commit();
                break;
            case 5:
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, new AboutFragment2(), "FRAGMENT_POLITICAS");
                ft.commit();
                break;
            default:
                break;
        }
        setTitle(sectionTitles[position]);
    }

    /**
     * When either date is missing, both are reset to the preset-1 window of today to today plus 7
     * days. For example, a start on 1 March gives an end of 8 March. When both dates exist,
     * nothing changes.
     */
    private void setDefaultDates(AppState userSession) {
        if (userSession.getStartDate() == null || userSession.getEndDate() == null) {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.DAY_OF_YEAR, 7);
            userSession.setStartDate(startDate);
            userSession.setEndDate(endDate);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the button id it receives.
     */
    private void showPermissionDialog(String mensagem, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(mensagem);
        builder.setPositiveButton("Ajustar permissão", onClickListener);
        builder.setNegativeButton("Cancel", onClickListener);
        builder.create().show();
    }

    /**
     * Collects only the permissions not yet granted from location and camera. For example, with
     * camera granted and location not, a one-entry array is requested. With none missing,
     * CameraActivity opens at once. Otherwise the answer arrives in onRequestPermissionsResult
     * under request code 0.
     */
    private void startCameraCheckIn() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissions.isEmpty()) {
            startActivity(new Intent(MainActivity.this, CameraActivity.class));
        } else {
            String[] params = new String[permissions.size()];
            permissions.toArray(params);
            ActivityCompat.requestPermissions(MainActivity.this, params, 0);
        }
    }

    /**
     * Tag passed to every Logger call in this activity.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    //Navigationview.OnNavigationItemSelectedListener

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        //Selecionando linha de navegacao
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_eventos) {
            selectedIndex = 0;

            showSection(selectedIndex);
            // The section is saved even when login is required first. This lets onCreate reopen the
            // same section, and after login onActivityResult shows selectedIndex.
            userSession.setSection(0);
        } else if (id == R.id.nav_conquistas) {
            selectedIndex = 1;
            // Conquistas and Extrato need a token. Without one, only the login screen opens here,
            // and the section appears from onActivityResult.
            if (!userSession.hasToken()) {
                requireLogin(userSession);
            } else {
                showSection(selectedIndex);
            }
            userSession.setSection(1);
        } else if (id == R.id.nav_premios) {
            selectedIndex = 2;

            showSection(selectedIndex);
            userSession.setSection(2);
        } else if (id == R.id.nav_extrato) {
            selectedIndex = 3;
            if (!userSession.hasToken()) {
                requireLogin(userSession);
            } else {
                showSection(selectedIndex);
            }
            userSession.setSection(3);
        } else if (id == R.id.nav_credito) {
            selectedIndex = 4;

            showSection(selectedIndex);
            userSession.setSection(4);
        } else if (id == R.id.nav_privacidade) {
            selectedIndex = 5;

            showSection(selectedIndex);
            userSession.setSection(5);
        } else if (id == R.id.nav_logout) {
            Logger.log(TAG, "realizar logout");
            //atualiza menu side_navegation_drawer
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            if (navigationView != null) {
                Menu nav_Menu = navigationView.getMenu();
                nav_Menu.findItem(R.id.nav_login).setVisible(true);
                nav_Menu.findItem(R.id.nav_logout).setVisible(false);
            }

            //Salvar preferencias!!!
            resetSession(userSession);
        } else if (id == R.id.nav_login) {
            // requireLogin opens UserActivity only when no token is held.
            Logger.log(TAG, "realizar login");
            requireLogin(userSession);
        }

        // close drawer when item is tapped
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as handled and selected.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //carregar conquista/extrato
        if (requestCode == 1010) {
            String resultado;
            if (resultCode == RESULT_OK) {
                resultado = "callback result from Login, onActivityResult -- indice drawer: " + selectedIndex;
            } else {
                resultado = "Não fez login!";
            }
            Logger.log(TAG, resultado);
            showSection(selectedIndex);
        }
        if (requestCode == 1111) {//check-in app.camera
            String resultado;
            if (resultCode == RESULT_OK) {
                resultado = "callback result from Login, onActivityResult -- indice drawer: " + selectedIndex;
                Logger.log(TAG, resultado);
                startCameraCheckIn();
            } else {
                resultado = "É nescessário está logado para realizar o check-in";
                Toast.makeText(this, resultado, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Inicializando
        setContentView(R.layout.activity_main_3);
        if (savedInstanceState == null) {
            // Glide's memory cache is cleared only on a fresh start, not on re-creation from a
            // saved bundle.
            Glide.get(getApplicationContext()).clearMemory();
        }

        Logger.log(TAG, "onCreate...");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //initialize singleton
        userSession = AppState.getInstance(getApplicationContext());
        /*se for a primeira vez que a aplicacao chamada (savedInstanceState == null)
         * */
        if (savedInstanceState == null) {
            Logger.log(TAG, "onCreate: primeira vez!!!");
            //carregando preferencias padroes
            DateUtils.saveDefaults(userSession);
            //load_preferences
            restorePreferences(getApplication());
            loadSavedState(userSession);
            restoreValues(userSession);
        } else {
            Logger.log(TAG, "onCreate...");
        }

        // set listener for item in drawer.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        //atualiza show/hide item menu drawer
        if (userSession.hasToken()) {
            Menu nav_Menu = navigationView.getMenu();
            nav_Menu.findItem(R.id.nav_login).setVisible(false);
            nav_Menu.findItem(R.id.nav_logout).setVisible(true);
        }

        // Runs on every creation, so a missing date window is filled even when the restore above
        // was skipped.
        setDefaultDates(AppState.getInstance(getApplicationContext()));

        // The session section is the value each drawer branch stores through setSection.
        showSection(userSession.getSection());

        favoriteCallback = new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(TAG, "response favorito(sucesso): " + result);
                setFavoriteEvents(userSession, result);
            }
            @Override
            public void onError(Throwable throwable) {
                Logger.log(TAG, "response favorito(erro): " + throwable.getMessage());
            }
        };

        // Favorites are fetched only once the callback exists. A reply that fills the events stops
        // later fetches.
        fetchFavorites(userSession);
    }

    @Override
    protected void onDestroy() {
        Logger.log(TAG, "onDestroy...");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_qrcode) {
            if (!userSession.hasToken()) {
                Logger.log(TAG, "login_init callback UserActivity");
                startActivityForResult(new Intent(this, UserActivity.class), 1111);
            } else {
                startCameraCheckIn();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(TAG, "onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // The camera starts only when every requested permission was granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    startActivity(new Intent(getApplicationContext(), CameraActivity.class));
                } else {
                    Logger.log(TAG, "Permissão negada");
                    // The dialog appears only when the system reports a rationale is due for
                    // camera or location. Otherwise the denial is only logged.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only the positive button acts. Cancel just dismisses the dialog.
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A package URI built from this app's name points the settings
                                    // screen at this app's own details page.
                                    Uri uri = Uri.fromParts("package", getApplication().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            }
                        };

                        showPermissionDialog("Câmera e Localização são recursos necessários para realizar o checkin",
                                onClickListener);
                    }
                }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @TargetApi(21)
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.log(TAG, ":onResume...");

        //atualizar view utilizando login
        try {
            Logger.log(TAG, "atualizando drawer_navegation");
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu nav_Menu;
            if (userSession != null && userSession.hasToken()) {
                if (navigationView != null) {
                    nav_Menu = navigationView.getMenu();
                    nav_Menu.findItem(R.id.nav_login).setVisible(false);
                    nav_Menu.findItem(R.id.nav_logout).setVisible(true);
                }
            } else {
                if (navigationView != null) {
                    nav_Menu = navigationView.getMenu();
                    nav_Menu.findItem(R.id.nav_login).setVisible(true);
                    nav_Menu.findItem(R.id.nav_logout).setVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the drawer index under "current_index_fragment", but onCreate restores the section
        // from the session section instead.
        outState.putInt("current_index_fragment", selectedIndex);
        Logger.log(TAG, "NavDrawerItemSavig: " + selectedIndex);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return super.onRetainCustomNonConfigurationInstance();
    }

}
