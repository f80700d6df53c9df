/*
 * Shows one event handed over in the launching intent and lets the user mark or unmark it as a
 * favorite on the server, share it, add it to a calendar, open its location in a map app or write
 * to its email address. onCreate reads the event, fills every view through bindEventDetail, sets
 * the favorite buttons and then builds the two result callbacks. The public click handlers start
 * an HttpPostTask that reports back to those callbacks. Only a successful response changes the
 * shared event's favorite flag and the button that is shown. shareEvent builds a chooser whose
 * text comes from buildShareText, which in turn uses formatEventTime.
 */
package br.usp.entreartes;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class FavoriteEventDetailActivity extends AppCompatActivity {

  private static final String TAG = FavoriteEventDetailActivity.class.getSimpleName();

  /**
   * The two favorite buttons swap visibility through updateFavoriteButtons, so only one of them is
   * visible at a time.
   */
  private Button includeButton;
  private Button removeButton;
  private Event event;
  /**
   * Holds the last include request so that a new one starts only when this one is absent or no
   * longer RUNNING.
   */
  private HttpPostTask includeTask;
  /**
   * Built in onCreate and handed to each new include task; its onSuccess updates the event field
   * shared with the views.
   */
  private ResultCallback includeCallback;
  private HttpPostTask removeTask;
  private ResultCallback removeCallback;
  /**
   * Supplies the token sent with every favorite request and the selected-events collection that Up
   * navigation removes this event from.
   */
  private AppState session;
  private ConnectivityHelper connectivity;
  private ProgressBar loadingBar;


  /**
   * Click handler that ignores the clicked view and forwards the held event to includeFavorite.
   */
  public void incluirFavorito(View view) {

    includeFavorite(event);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_event_detail_layout);
    session = AppState.getInstance(this);
    connectivity = ConnectivityHelper.getInstance(this);
    loadingBar = (ProgressBar) findViewById(R.id.loading);
    includeButton = (Button) findViewById(R.id.incluir_favorito_button_id);
    removeButton = (Button) findViewById(R.id.remover_favorito_button_id);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // The event arrives as a Serializable under the "detail_eventos" key. When the intent has no
      // extras, nothing is bound and the buttons keep the visibility the layout gives them.
      event = (Event) extras.getSerializable("detail_eventos");
      bindEventDetail(event);
      updateFavoriteButtons(event);
    }

    includeCallback = new ResultCallback() {
      @Override
      public void onSuccess(String response) {
        // The favorite flag changes only after the server answers with success. onError leaves the
        // flag and the buttons untouched, so the UI keeps its previous state.
        event.setFavorite(true);
        updateFavoriteButtons(event);
      }

      @Override
      public void onError(Throwable error) {

      }
    };

    // Follows the same pattern as includeCallback, but sets the flag back to false.
    removeCallback = new ResultCallback() {
      @Override
      public void onSuccess(String response) {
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
    getMenuInflater().inflate(R.menu.menu_detail_event, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();

    // Up navigation first drops this event from the session's selected events and then leaves the
    // screen as Back would; returning true marks the item as handled.
    if (id == android.R.id.home) {
      session.getSelectedEvents().remove(event);
      onBackPressed();
      return true;
    }

    if (id == R.id.action_compartilhar) {
      shareEvent();
      return true;
    }

    // Any other item falls through to the default handling.
    return super.onOptionsItemSelected(item);
  }

  private void bindEventDetail(final Event event) {

    // The progress bar is hidden once the image is ready or has failed to load; onLoadFailed
    // returns false and lets Glide handle the error itself.
    loadingBar.setVisibility(View.VISIBLE);

    // The image address ends with the event id as its codeveceu query value, so each event loads
    // its own picture.
    String url = "https://uspdigital.usp.br/apolo/eventoObterImagemPassaporte?codeveceu=" + event.getId();
    final ImageView eventImageView = (ImageView) findViewById(R.id.head_event_detail_image_view_id);

    // Glide is tied to the application context, not to the activity, so the load follows the app's
    // lifecycle rather than this screen's.
    RequestBuilder<Drawable> glideRequest = Glide.with(getApplicationContext())
        .load(url);

    glideRequest.listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        loadingBar.setVisibility(View.GONE);
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        loadingBar.setVisibility(View.GONE);
        return false;
      }
    });

    // into starts the load; the listener is attached first so that both success and failure reach
    // it.
    glideRequest.into(eventImageView);

    // 3 - Nome evento
    TextView nomeEventoDetail = (TextView) findViewById(R.id.title_event_detail_text_view_id);
    nomeEventoDetail.setText(event.getTitle());

    //    3.1 - Subtitulo  - Ex.: evento em parceria com...
    TextView subtitleText = (TextView) findViewById(R.id.subtitle_event_detail_text_view_id);
    // An empty organizer hides the subtitle; any other value is shown after the partnership
    // prefix.
    if (event.getOrganizer().equals("")) {
      subtitleText.setVisibility(View.GONE);
    } else {
      subtitleText.setText("Evento em parceria com " + event.getOrganizer());
    }

//    4 - Pontos
    TextView textEventDetail = (TextView) findViewById(R.id.pontos_event_detail_texte_view_id);
    String appended;
    try {
      // Worked cases: "0" parses to 0 and shows "Pós-Graduação"; "15" shows "15 pontos"; text that
      // is not an integer, such as "" or "10,5", throws and is shown as-is with " pontos"
      // appended.
      int pontos = Integer.parseInt(event.getPoints());
      if (pontos == 0) {
        appended = "Pós-Graduação";
      } else {
        appended = event.getPoints() + " pontos";
      }
      textEventDetail.setText(appended);
    } catch (NumberFormatException ex) {
      textEventDetail.setText(event.getPoints() + " pontos");
    }

//    Permanente:
    LinearLayout horario_permanente_linearlayout = (LinearLayout) findViewById(R.id.id_time_event_permanente_linearlayout);

    // A null end date marks a permanent event. Only then is the permanent block kept, showing the
    // opening hours. Otherwise the block is hidden.
    if (event.getEndDate() == null) {
      //    Horário:
      TextView idTimePermanenteTextView = (TextView) findViewById(R.id.id_time_evento_permanente_text);
      idTimePermanenteTextView.setText(event.getOpeningHours());
    } else {
      horario_permanente_linearlayout.setVisibility(View.GONE);
    }

//    4.5 - Data
    String diaHorario = formatEventTime(event);
    // formatEventTime returns empty text unless both dates and both times are present, and in that
    // case the whole time row is hidden.
    LinearLayout horario_linearlayout = (LinearLayout) findViewById(R.id.id_time_event_linearlayout);

    if (diaHorario != null && !TextUtils.isEmpty(diaHorario)) {
      TextView idTimeTextView = (TextView) findViewById(R.id.id_time_text);
      idTimeTextView.setText(formatEventTime(event));

      // A tap opens the calendar's edit screen, filled in with the title, the location and the
      // all-day flag.
      idTimeTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          String title = event.getTitle();
          String dtstart = DateUtils.formatDate(event.getStartDate());
          String dtend = DateUtils.formatDate(event.getEndDate());
          // Only the street number is sent as the calendar location, not the full address.
          String eventLocation = event.getStreetNumber();

          Intent calIntent = new Intent(Intent.ACTION_EDIT);
          calIntent.setType("vnd.android.cursor.item/event");
          // These flags open the calendar editor in a new task that is kept out of the back
          // history.
          calIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
              Intent.FLAG_ACTIVITY_SINGLE_TOP |
              Intent.FLAG_ACTIVITY_NEW_TASK |
              Intent.FLAG_ACTIVITY_CLEAR_TOP |
              Intent.FLAG_ACTIVITY_NEW_DOCUMENT );

          calIntent.putExtra(CalendarContract.Events.TITLE, title);
          calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
          calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);

          Date startDate = null;
          Date endDate = null;
          // The formatted dates are parsed back with dd/MM/yyyy, the pattern DateUtils.formatDate
          // writes. If a string doesn't match it, parsing fails and that begin or end extra is
          // simply left out of the intent.
          SimpleDateFormat oSDF = new SimpleDateFormat("dd/MM/yyyy");

          try {
            startDate = oSDF.parse(dtstart);
          } catch (ParseException e) {
            e.printStackTrace();
          }
          // Only a date that parsed adds its begin extra. The Calendar round trip yields the
          // milliseconds of midnight, local time, on that day.
          Calendar startTime = Calendar.getInstance();

          if (startDate != null) {
            startTime.setTime(startDate);
            long startTimeLong = startTime.getTimeInMillis();
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeLong);
          }

          try {
            endDate = oSDF.parse(dtend);
          } catch (ParseException e) {
            e.printStackTrace();
          }
          Calendar endTime = Calendar.getInstance();
          if (endDate != null) {
            endTime.setTime(endDate);
            long endTimeLong = endTime.getTimeInMillis();
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeLong);
          }

          startActivity(calIntent);
        }
      });
    } else {
      horario_linearlayout.setVisibility(View.GONE);
    }

//    5 - Local1
    TextView senderTextView = (TextView) findViewById(R.id.id_local_subtitle_event);
    // Joins the address into two lines: street and number on the first, then zip code, city and
    // state.
    senderTextView.setText(event.getStreet() + ", " + event.getStreetNumber() + "\n"
            + event.getZipCode() + " " + event.getCity() + ", " + event.getState());

    // The map link is enabled only when both getLatitude and getLongitude hold non-blank text. They are
    // sent as the "geo:0,0?q=" query with a "(local do evento)" label.
    if (!event.getLatitude().trim().isEmpty() && !event.getLongitude().trim().isEmpty()) {
      senderTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Create a Uri from an intent string. Use the result to create an Intent.
          Logger.log(TAG, "click open maps...");

          // Example: latitude "-23.5" and longitude "-46.7" give geo:0,0?q=-23.5,-46.7(local do
          // evento), with no space before the label.
          Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + FavoriteEventDetailActivity.this.event.getLatitude() + ","
                  + FavoriteEventDetailActivity.this.event.getLongitude() + "(local do evento)");
          Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

          // The intent is limited to the Google Maps package and starts only if that app can
          // handle it; otherwise the tap does nothing.
          mapIntent.setPackage("com.google.android.apps.maps");
          if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
          }
        }
      });
    }

//    8 - Ingressos
    LinearLayout ingressos_linearlayout = (LinearLayout) findViewById(R.id.id_ticket_event_linearlayout);
    // Only the text depends on the paid flag; the ticket row stays visible in both cases.
    if (!event.isPaid()) {
      //gratuito:
      TextView senderTexView = (TextView) findViewById(R.id.id_ticket_subtitle_event);
      senderTexView.setText("Evento gratuito");
    } else {
      TextView senderTexView = (TextView) findViewById(R.id.id_ticket_subtitle_event);
      senderTexView.setText("Evento pago");
    }

//    9- Inscricoes:
    LinearLayout inscricoes_linearlayout = (LinearLayout) findViewById(R.id.id_inscription_event_linearlayout);

    // The registration row needs both dates to be non-null and both to format to non-empty text,
    // and it then reads "De <start> a <end>". Any other case hides the row.
    if (event.getRegistrationStart() != null && event.getRegistrationEnd() != null &&
        !TextUtils.isEmpty(DateUtils.formatDate(event.getRegistrationStart())) &&
        !TextUtils.isEmpty(DateUtils.formatDate(event.getRegistrationEnd()))) {
      TextView senderTexView = (TextView) findViewById(R.id.id_inscription_title_event);
      senderTexView.setText("De " + DateUtils.formatDate(event.getRegistrationStart())
          + " a " + DateUtils.formatDate(event.getRegistrationEnd()));
    } else {
      inscricoes_linearlayout.setVisibility(View.GONE);
    }

//    10 - Telefone
    if (event.getPhone().trim().isEmpty()) {
      LinearLayout telefone_linearlayout = (LinearLayout) findViewById(R.id.id_phone_event_linearlayout);
      telefone_linearlayout.setVisibility(View.GONE);
    } else {
      TextView senderTexView = (TextView) findViewById(R.id.id_phone_title_event);
      senderTexView.setText(event.getPhone());
    }
//    11 - Email:
    if (event.getEmail().trim().isEmpty()) {
      LinearLayout email_linearlayout = (LinearLayout) findViewById(R.id.id_email_event_linearlayout);
      email_linearlayout.setVisibility(View.GONE);
    } else {
      TextView senderTexView = (TextView) findViewById(R.id.id_email_title_event);
      senderTexView.setText(event.getEmail());
      senderTexView.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Sends through a chooser with the event's address as the only recipient and an empty
          // subject.
          Intent emailIntent = new Intent(Intent.ACTION_SEND);
          emailIntent.setType("text/html");
          emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{FavoriteEventDetailActivity.this.event.getEmail()});
          emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

          startActivity(Intent.createChooser(emailIntent, "Envio de email"));
        }
      });
    }
//    12 - Site:
    if (event.getUrl().trim().isEmpty()) {
      LinearLayout link_linearlayout = (LinearLayout) findViewById(R.id.id_url_event_linearlayout);
      link_linearlayout.setVisibility(View.GONE);
    } else {
      TextView senderTexView = (TextView) findViewById(R.id.id_url_title_event);
      // The site is shown as plain text, with no tap action attached to it.
      senderTexView.setText(event.getUrl());
    }

    TextView subtituloEvent = (TextView) findViewById(R.id.describe_event);
    String describe = event.getDescription();

    subtituloEvent.setText(describe);
  }

  /**
   * Builds "dataIni - dataFim" on one line and "horaIni - horaFim" on the next. Unless all four
   * parts are non-empty, the result is "", and any exception thrown while formatting is printed
   * and also leaves "".
   */
  private String formatEventTime(Event event) {
    String horario = "";
    try {
      // A null formatted start date skips the whole block and keeps the empty result.
      if (DateUtils.formatDate(event.getStartDate()) != null) {
        String dataIni = DateUtils.formatDate(event.getStartDate());
        String dataFim = DateUtils.formatDate(event.getEndDate());
        String horaIni = event.getStartTime();
        String horaFim = event.getEndTime();


        String dia = "";
        if (!TextUtils.isEmpty(dataIni) && !TextUtils.isEmpty(dataFim)) {
          dia = dataIni + " - " + dataFim;
        }
        String hora = "";
        if (!TextUtils.isEmpty(horaIni) && !TextUtils.isEmpty(horaFim)) {
          hora = horaIni + " - " + horaFim;
        }

        if (!TextUtils.isEmpty(dia) && !TextUtils.isEmpty(hora)) {
          horario = dia + "\n" + hora;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return horario;
  }


  /**
   * Joins the title, time block, street with number, site and description, with a blank line
   * between each. If anything throws while building, the text falls back to "".
   */
  private String buildShareText(Event event) {
    String eventText = "";
//Compartilhar
    try {
      // A missing time or site still leaves its blank separator lines, so the overall layout
      // of the shared text stays fixed.
      eventText = event.getTitle() + '\n' + '\n'
              + (!TextUtils.isEmpty(formatEventTime(event)) ? formatEventTime(event) : "") + '\n' + '\n' +
              event.getStreet() + ", " + event.getStreetNumber() + '\n' + '\n' +
              (!TextUtils.isEmpty(event.getUrl()) ? event.getUrl() : "") + '\n' + '\n' +
              event.getDescription();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return eventText;
  }

  /**
   * Exactly one of the two buttons is visible, chosen by the event's favorite flag. The callbacks
   * call this again after each successful change.
   */
  private void updateFavoriteButtons(Event event) {
    if (event.isFavorite()) {
      includeButton.setVisibility(View.GONE);
      removeButton.setVisibility(View.VISIBLE);
    } else {
      includeButton.setVisibility(View.VISIBLE);
      removeButton.setVisibility(View.GONE);
    }
  }

  private void includeFavorite(Event event) {
    // Taps made while the previous include task is RUNNING are ignored, so only one include
    // request runs at a time.
    if (includeTask == null || includeTask.getStatus() != HttpPostTask.Status.RUNNING) {
      List<NameValuePair> params = new ArrayList<>();
      params.add(new BasicNameValuePair("token", session.getToken()));
      params.add(new BasicNameValuePair("codeveceu", event.getId()));
      // The same endpoint handles both directions: favorito "S" marks the event, and
      // removeFavorite sends "N" to unmark it.
      params.add(new BasicNameValuePair("favorito", "S"));
      includeTask = new HttpPostTask(this, includeCallback, params);
      includeTask.execute("https://uspdigital.usp.br/mobile/passaportecultural/favoritar");
    }
  }

  private void removeFavorite(Event event) {
    // Uses its own task field, independent of includeTask, so the guard only blocks a second
    // remove while one is running.
    if (removeTask == null || removeTask.getStatus() != HttpPostTask.Status.RUNNING) {
      List<NameValuePair> params = new ArrayList<>();
      params.add(new BasicNameValuePair("token", session.getToken()));
      params.add(new BasicNameValuePair("codeveceu", event.getId()));
      params.add(new BasicNameValuePair("favorito", "N"));
      removeTask = new HttpPostTask(this, removeCallback, params);
      removeTask.execute("https://uspdigital.usp.br/mobile/passaportecultural/favoritar");
    }
  }

  /**
   * Click handler that ignores the clicked view and forwards the held event to removeFavorite.
   */
  public void removerFavorito(View view) {
    removeFavorite(event);
  }

  /**
   * The chooser's main target is an email-type intent that carries the share text and uses the
   * title as its subject. Activities that accept plain text are scanned one by one to add extra
   * entries at the top of the chooser.
   */
  public void shareEvent() {

    getResources();
    Intent email = new Intent();
    email.setAction(Intent.ACTION_SEND);
    email.putExtra(Intent.EXTRA_TEXT, buildShareText(event));
    email.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
    email.setType("message/rfc822");

    final PackageManager pm = getPackageManager();
    // This plain-text intent serves only to list candidate activities and is never started itself.
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("text/plain");

    Intent openInChooser = Intent.createChooser(email, "Compartilhar com: ");

    final List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);

    List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

    for (int i = 0; i < resInfo.size(); i++) {
      // Extract the label and repackage it in a LabeledIntent
      ResolveInfo ri = resInfo.get(i);
      String packageName = ri.activityInfo.packageName;
      // Matching works on substrings of the package name. The first branch wins, so a package
      // containing "android.email" sets the main intent's package and gets no entry of its own.
      if (packageName.contains("android.email")) {
        email.setPackage(packageName);
      } else if (packageName.contains("twitter") || packageName.contains("facebook") ||
          packageName.contains("mms") || packageName.contains("android.gm")) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
      // Only the twitter and facebook entries carry the share text; the mms and android.gm entries
      // open without any text.
      if (packageName.contains("twitter") || packageName.contains("facebook")) {
          intent.putExtra(Intent.EXTRA_TEXT, buildShareText(event));
        }

        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
      }
   }


    // EXTRA_INITIAL_INTENTS makes the chooser list these labeled entries before the targets it
    // finds for the main email intent.
    LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
    startActivity(openInChooser);
  }
}
