/*
 * Shows the details of one event passed in by the launching intent. From this screen the user can
 * add the event to a calendar, open its place in a maps app, send an email, share it, and mark or
 * unmark it as a favorite. onCreate reads the serialized event, fills the layout through showEvent
 * and sets the favorite buttons, and each detail row is hidden when its data is missing. Favorite
 * changes go out as HTTP POST tasks whose callbacks flip the event's favorite flag and swap the
 * two buttons. The share text and the date row both use formatPeriod.
 */
package br.usp.entreartes;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.ConnectivityHelper;
import br.usp.entreartes.model.Event;
import br.usp.entreartes.model.ResultCallback;
import br.usp.entreartes.network.DateUtils;
import br.usp.entreartes.network.HttpPostTask;
import br.usp.entreartes.network.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The event field is set only in onCreate and is read later by sharing and by the favorite
 * handlers, so those need the launching intent to carry an event.
 */
public class EventDetailActivity extends AppCompatActivity {

    private static final String TAG = EventDetailActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private ConnectivityHelper connectivity;
    private Event event;
    /**
     * Each task is kept so that a second tap while its request is still RUNNING is ignored instead
     * of starting a duplicate POST.
     */
    private HttpPostTask addFavoriteTask;
    private HttpPostTask removeFavoriteTask;
    private AppState session;
    private Button removeFavoriteButton;
    private Button addFavoriteButton;
    /**
     * These callbacks are built at the end of onCreate, after showEvent. They are only handed to
     * tasks on user clicks, which come after onCreate returns.
     */
    private ResultCallback addFavoriteCallback;
    private ResultCallback removeFavoriteCallback;

    /**
     * Returns "" unless the start date formats, both dates are non-empty and both start time
     * and end time are non-empty. Any exception is swallowed and also yields "".
     */
    private String formatPeriod(Event event) {

        String period = "";

        try {
            // The start date is formatted first as a gate: when formatDate returns null, nothing
            // else is built and the result stays empty.
            if (DateUtils.formatDate(event.getStartDate()) != null) {
                String dateIn = DateUtils.formatDate(event.getStartDate());
                String dateOut = DateUtils.formatDate(event.getEndDate());
                String startTime = event.getStartTime();
                String endTime = event.getEndTime();

                // Term
                String term = "";

                // Example: if the start formats to "01/03/2024" and the end to "", there is no
                // term, so the whole period stays empty even when both times are present.
                if (!TextUtils.isEmpty(dateIn) && !TextUtils.isEmpty(dateOut)) {
                    term = dateIn + " - " + dateOut;
                }

                // Details
                String times = "";

                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                    times = startTime + " - " + endTime;
                }

                // Only shown when both the term and the details are present
                if (!TextUtils.isEmpty(term) && !TextUtils.isEmpty(times)) {
                    // Example: "01/03/2024 - 30/06/2024\n10:00 - 12:00", with the term line
                    // first.
                    period = term + "\n" + times;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return period;

    }

    /**
     * Fills every detail row from the event in one pass and sets rows with missing data to GONE.
     * It must run after setContentView, because each view is looked up by id.
     */
    private void showEvent (final Event event) {

        // The progress bar is hidden once the image is ready or has failed to load.
        progressBar.setVisibility(View.VISIBLE);

        // The image address is built from the event id alone. Glide loads it asynchronously, and
        // the listener below runs when the load finishes.
        final String imageUrl = "https://portal.example/apolo/eventoObterImagemPassaporte?codeveceu=" + event.getId();
        RequestBuilder<Drawable> thumbnail = Glide.with(getApplicationContext()).load(imageUrl);
        thumbnail.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide continue its default handling, so the target still
                // receives the error drawable or the image.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });

        ImageView iv = (ImageView) findViewById(R.id.head_event_detail_image_view_id);
        thumbnail.into(iv);

        String title = event.getTitle();
        TextView tv = (TextView) findViewById(R.id.title_event_detail_text_view_id);
        tv.setText(title);

        tv = (TextView) findViewById(R.id.subtitle_event_detail_text_view_id);
        // getOrganizer() must be non-null. An empty organizer hides the subtitle instead of
        // showing the partnership text.
        if (event.getOrganizer().equals("")) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText("Evento em parceria com " + event.getOrganizer());
        }

        LinearLayout lv = (LinearLayout) findViewById(R.id.pos_graduacao_linearlayout_id);
        // Only the visible case is set, so for other events the row keeps whatever visibility the
        // layout gives it.
        if (event.isPosGrad())
            lv.setVisibility(View.VISIBLE);

        TextView tevent = (TextView) findViewById(R.id.pontos_event_detail_texte_view_id);
        // Example: points "0" shows "Pós-Graduação" and "5" shows "5 pontos". A non-numeric "abc"
        // falls into the catch and shows "abc pontos".
        try {
            int points = Integer.parseInt(event.getPoints());
            if (points == 0) {
                tevent.setText("Pós-Graduação");
            } else {
                tevent.setText(event.getPoints() + " pontos");
            }
        } catch (NumberFormatException nfe) {
            tevent.setText(event.getPoints() + " pontos");
        }

        LinearLayout eventoPermanente = (LinearLayout) findViewById(R.id.id_time_event_permanente_linearlayout);
        // A null end date marks the event as permanent and shows the opening hours. With any
        // end date the permanent row is hidden.
        if (event.getEndDate() == null) {
            tv = (TextView) findViewById(R.id.id_time_evento_permanente_text);
            tv.setText(event.getOpeningHours());
        } else {
            eventoPermanente.setVisibility(View.GONE);
        }

        String period = formatPeriod(event);
        LinearLayout idTimeEvent = (LinearLayout) findViewById(R.id.id_time_event_linearlayout);
        // An empty period from formatPeriod hides the whole date row, so no calendar click is
        // attached either.
        if (period != null && !TextUtils.isEmpty(period)) {
            tv = (TextView) findViewById(R.id.id_time_text);
            tv.setText(formatPeriod(event));

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String titleEvent = event.getTitle();
                    String dataInicio = DateUtils.formatDate(event.getStartDate());
                    String dataFim = DateUtils.formatDate(event.getEndDate());
                    String locationTitle = event.getDescription();

                    // Tapping the date row opens a calendar editor prefilled with the title and
                    // the all-day flag, with the event description passed as the location.
                    Intent localInt = new Intent(Intent.ACTION_EDIT)
                            .setType("vnd.android.cursor.item/event")
                            .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
                            .putExtra(CalendarContract.Events.TITLE, titleEvent)
                            .putExtra(CalendarContract.Events.EVENT_LOCATION, locationTitle)
                            .putExtra(CalendarContract.Events.ALL_DAY, true);
                    // The formatted dates are parsed back with this pattern. A string that does
                    // not match leaves out the begin or end time extra, and the editor opens
                    // without it. Example: "01/03/2024" becomes midnight of 1 March in the default
                    // time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    Date dataInicio1;
                    try {
                        dataInicio1 = dateFormat.parse(dataInicio);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dataInicio1 = null;
                    }
                    Calendar calendarInicio = Calendar.getInstance();
                    if (dataInicio1 != null) {
                        calendarInicio.setTime(dataInicio1);
                        long startTime = calendarInicio.getTimeInMillis();
                        localInt.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);

                    }

                    Date datafim1;
                    try {
                        datafim1 = dateFormat.parse(dataFim);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        datafim1 = null;
                    }

                    Calendar calendarFim = Calendar.getInstance();
                    long endTime;
                    if (datafim1 != null) {
                        calendarFim.setTime(datafim1);
                        endTime = calendarFim.getTimeInMillis();
                        localInt.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                    }
                    // Both time extras are optional, so the intent is started even when neither
                    // date parsed.
                    startActivity(localInt);

                }
            });
        } else {
            idTimeEvent.setVisibility(View.GONE);
        }

        final TextView tvMap = (TextView) findViewById(R.id.id_local_subtitle_event);
        // Every part is concatenated as returned, so a null getter would show up as the text null
        // in the address.
        tvMap.setText(event.getStreet() + ", " + event.getStreetNumber() + "\n" + event.getZipCode() + " " +
                event.getCity() + ", " + event.getState());
        final String latitude = event.getLatitude();
        final String longitude = event.getLongitude();
        // The maps click is attached only when both latitude and longitude are non-blank. Both getters
        // must return non-null.
        if(!latitude.trim().isEmpty()&&(!longitude.trim().isEmpty())){
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "click open maps...");
                // The latitude and longitude go unencoded into the geo query. The text in parentheses
                // is the label of the map pin.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + event.getLatitude() + "," + event.getLongitude() + "(local do evento)");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the Google Maps package and checking resolveActivity
                // makes the tap do nothing when that app is not installed, instead of throwing
                // ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }

            }
        });}

        LinearLayout idTicket = (LinearLayout) findViewById(R.id.id_ticket_event_linearlayout);
        String temp = "Evento gratuito";
        // Free events show the fixed text and paid events show getPrice(). A paid event with an
        // empty price hides the whole ticket row.
        if (!event.isPaid()) {

            tv = (TextView) findViewById(R.id.id_ticket_subtitle_event);
            tv.setText(temp);
        } else {
            tv = (TextView) findViewById(R.id.id_ticket_subtitle_event);
            tv.setText(event.getPrice());
            if (TextUtils.isEmpty(event.getPrice())) {
                idTicket.setVisibility(View.GONE);
            }
        }

        LinearLayout idInscricao = (LinearLayout) findViewById(R.id.id_inscription_event_linearlayout);
        // Both registration dates must be non-null and must format to non-empty text. Otherwise
        // the whole registration row is hidden.
        if ((event.getRegistrationStart() != null && event.getRegistrationEnd() != null) &&
                (!TextUtils.isEmpty(DateUtils.formatDate(event.getRegistrationStart())) && !TextUtils.isEmpty(DateUtils.formatDate(event.getRegistrationEnd())))) {
            // Builds the range as "De <formatted start> a <formatted end>".
            temp = "De " + DateUtils.formatDate(event.getRegistrationStart()) + " a " + DateUtils.formatDate(event.getRegistrationEnd());

            tv = (TextView) findViewById(R.id.id_inscription_title_event);
            tv.setText(temp);
        } else {
            idInscricao.setVisibility(View.GONE);
        }

        LinearLayout telefone = (LinearLayout) findViewById(R.id.id_phone_event_linearlayout);
        // getPhone(), getEmail() and getUrl() below must be non-null, because trim() is
        // called on each.
        if (event.getPhone().trim().isEmpty()) {
            telefone.setVisibility(View.GONE);
        } else {
            tv = (TextView) findViewById(R.id.id_phone_title_event);
            tv.setText(event.getPhone());
        }

        LinearLayout email = (LinearLayout) findViewById(R.id.id_email_event_linearlayout);
        if (event.getEmail().trim().isEmpty()) {
            email.setVisibility(View.GONE);
        } else {
            tv = (TextView) findViewById(R.id.id_email_title_event);
            tv.setText(event.getEmail());

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The text from getEmail() is passed as the email recipient. The chooser
                    // lets the user pick the mail app.
                    Intent emailInt = new Intent(Intent.ACTION_SEND);
                    emailInt.setType("text/html");
                    emailInt.putExtra(Intent.EXTRA_EMAIL, new String[]{event.getEmail()});
                    emailInt.putExtra(Intent.EXTRA_SUBJECT, "");
                    startActivity(Intent.createChooser(emailInt, "Envio de email"));

                 }
            });

        }

        LinearLayout urlSite = (LinearLayout) findViewById(R.id.id_url_event_linearlayout);
        // Only the URL text is shown, and no click handler is attached to this row.
        if (event.getUrl().trim().isEmpty()) {
            urlSite.setVisibility(View.GONE);
        } else {
            tv = (TextView) findViewById(R.id.id_url_title_event);
            tv.setText(event.getUrl());
        }

        tv = (TextView) findViewById(R.id.describe_event);
        tv.setText(event.getDescription());

    }

    /**
     * Share body made of the title, the period, "street, number", the site and the
     * description, with blank lines between them. An exception stops building, and the text
     * assembled so far is returned.
     */
    private String buildShareText(Event e) {
        String text = "";
        try {
            final String title = e.getTitle();
            final String period = formatPeriod(e);
            final String location = e.getStreet();
            final String url = e.getUrl();
            final String number = e.getStreetNumber();
            final String description = e.getDescription();


            text += title + '\n' + '\n';
            // An empty period or URL still keeps its blank-line separators. Example: with no
            // period, the title is followed by four newlines before the address.
            text += (!TextUtils.isEmpty(period) ? period : "") + '\n' + '\n';
            text += location + ", " + number + '\n' + '\n';
            text += (!TextUtils.isEmpty(url) ? url : "") + '\n' + '\n';
            text += description;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return text;
    }

    /**
     * The two buttons are mutually exclusive: exactly one is visible, chosen by isFavorite().
     */
    private void updateFavoriteButtons(Event event) {
        // Runs in onCreate and after each successful favorite request, so the visible button
        // follows the flag as last set.
        if (event.isFavorite()) {
            this.addFavoriteButton.setVisibility(View.GONE);
            this.removeFavoriteButton.setVisibility(View.VISIBLE);
        } else {
            this.addFavoriteButton.setVisibility(View.VISIBLE);
            this.removeFavoriteButton.setVisibility(View.GONE);
        }
    }

    private void addFavorite(final Event event) {
        // A request that is already RUNNING makes the tap a no-op. A finished task is replaced by
        // a new one, since an AsyncTask can execute only once.
        if (addFavoriteTask != null && addFavoriteTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // The POST carries the session token, the event id, and favorito set to S. removeFavorite
        // sends the same fields with N to the same address.
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("codeveceu", event.getId()));
        params.add(new BasicNameValuePair("favorito", "S"));

        // The task gets the callback that sets the flag and swaps the buttons on success. Its
        // onError is empty, so a failed request leaves the screen unchanged.
        this.addFavoriteTask = new HttpPostTask(EventDetailActivity.this, this.addFavoriteCallback, params);
        this.addFavoriteTask.execute("https://portal.example/mobile/passaportecultural/favoritar");
    }

    private void removeFavorite(final Event event) {
        // Uses the same guard as addFavorite but tracks its own task, so an add and a remove can
        // be in flight at the same time.
        if (this.removeFavoriteTask != null && this.removeFavoriteTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("codeveceu", event.getId()));
        params.add(new BasicNameValuePair("favorito", "N"));

        this.removeFavoriteTask = new HttpPostTask(EventDetailActivity.this, this.removeFavoriteCallback, params);
        this.removeFavoriteTask.execute("https://portal.example/mobile/passaportecultural/favoritar");
    }

    public void shareEvent() {
        getResources();
        // The chooser's main intent asks for message/rfc822, while the extra entries added below
        // come from apps that accept text/plain sends.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(this.event));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.event.getTitle());
        sendIntent.setType("message/rfc822");
        PackageManager pm = getPackageManager();
        Intent sendIntentGmail = new Intent(Intent.ACTION_SEND);
        sendIntentGmail.setType("text/plain");
        Intent openInChooser = Intent.createChooser(sendIntent, "Compartilhar com: ");
        // Activities that accept a text/plain send are scanned and sorted by their package name.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntentGmail, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            // A package whose name contains android.email becomes the package of the main intent.
            // With several such packages, the last one scanned wins.
            if (packageName.contains("android.email")) {
                sendIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Only the twitter and facebook entries carry the share text. The mms and
                // android.gm entries are sent with neither text nor subject.
                if (packageName.contains("twitter") || packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, buildShareText(this.event));
                }

                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }

        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

        // The labelled intents are offered as extra chooser entries alongside the targets that
        // resolve the main intent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivity(openInChooser);
    }



    /**
     * The View argument is unused. The signature matches what an android:onClick layout attribute
     * requires.
     */
    public void incluirFavorito (View v) {

        addFavorite(event);

    }

    /**
     * Starts removal for the event read in onCreate, and the result arrives through
     * removeFavoriteCallback.
     */
    public void removerFavorito (View v) {

        removeFavorite(event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail_layout);
        this.session = AppState.getInstance(this);
        this.connectivity = ConnectivityHelper.getInstance(this);

        progressBar = (ProgressBar) findViewById(R.id.loading);

        this.addFavoriteButton = (Button) findViewById(R.id.incluir_favorito_button_id);
        this.removeFavoriteButton = (Button) findViewById(R.id.remover_favorito_button_id);

        // Without extras, the event stays null and the screen is left unfilled, yet sharing and
        // the favorite handlers still read that same field.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The event arrives serialized under the key detail_eventos, so the sender must have
            // stored a Serializable Event there.
            this.event = (Event) extras.getSerializable("detail_eventos");
            showEvent(this.event);
            updateFavoriteButtons(this.event);
        }

        // The callbacks refer to the event field, so they update whatever event the activity holds
        // when the request completes.
        this.addFavoriteCallback = new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                event.setFavorite(true);
                updateFavoriteButtons(event);
            }

            @Override
            public void onError(Throwable error) {

            }
        };
        this.removeFavoriteCallback = new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                event.setFavorite(false);
                updateFavoriteButtons(event);
            }

            @Override
            public void onError(Throwable error) {

            }
        };

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_event, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The share item opens the chooser that shareEvent builds.
            case R.id.action_compartilhar:
                shareEvent();
                return true;
            // The action bar's home arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
