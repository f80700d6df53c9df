/*
 * Process-wide store for state shared between screens: the login token, the points statement and
 * summary, the selected prize, event, category and interest lists, and the date and text filters.
 * getInstance creates the single instance on the first call and returns it afterwards; the lock
 * keeps two threads from each creating one. Most members just store or return a field.
 * buildCategoriesFilter and buildInterestsFilter turn the selected categories or interests into a
 * comma-separated string, where "0" means no filter.
 */
package br.usp.entreartes.model;

import android.content.Context;
import android.text.TextUtils;

import br.usp.entreartes.network.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppState {

    private static final String TAG = AppState.class.getSimpleName();
    /**
     * Set once by getInstance and never replaced, so values stored here outlive any one activity.
     */
    private static AppState instance;
    /**
     * Kept apart from datePreset: each has its own getter and setter, and neither writes the
     * other.
     */
    private int selectedDatePreset;
  private List<Event> selectedEvents;
  private List<Category> categories;
  private List<Category> selectedCategories;
  private List<Notice> interests;
  private List<Notice> selectedInterests;
  private List<Event> events;
  private List<Event> posGradEvents;

    private Statement statement;
    private Session session;
    private String token;
  private String filterText;
  private Calendar startDate;
  private Calendar endDate;

  private Calendar filterStart;
  private Calendar filterEnd;

  private int datePreset;



    private UserRecord selectedPrize;

    private PassportSummary summary;

    /**
     * Starts at 0 until setSection changes it.
     */
    private int section = 0;

    /**
     * Private constructor; prevents instantiation.
     */
    private AppState() {
    }

    /**
     * Private constructor; prevents instantiation.
     */
    private AppState(Context context) {
    }

    /**
     * For singleton pattern.
     *
     * @return the instance of this class
     */
    public synchronized static AppState getInstance(Context context) {
        if (instance == null) {
            instance = new AppState(context.getApplicationContext());
            Logger.log(AppState.TAG, "Criando um novo objeto... ");

        }
        Logger.log(AppState.TAG, "Retornando um objeto ;) ");
        return instance;
    }

    public void setSelectedCategories(List<Category> selectedCategories) {
        this.selectedCategories = selectedCategories;
    }

    public void setFilterEnd(Calendar filterEnd) {
        this.filterEnd = filterEnd;
    }

    public void setSelectedInterests(List<Notice> selectedInterests) {
        this.selectedInterests = selectedInterests;
    }

    public void setFilterStart(Calendar filterStart) {
        this.filterStart = filterStart;
    }

    public void setDatePreset(int datePreset) {
        this.datePreset = datePreset;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setSummary(PassportSummary summary) {
        this.summary = summary;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public void setStatement(Statement statement) {
        this.statement = statement;
    }

    public void setSelectedEvents(List<Event> selectedEvents) {
        this.selectedEvents = selectedEvents;
    }

    public void setSection(int i) {
        this.section = i;
    }

    public void setPosGradEvents(List<Event> posGradEvents) {
        this.posGradEvents = posGradEvents;
    }

    public void setInterests(List<Notice> interests) {
        this.interests = interests;
    }

    public void setFilterText(String filterText) {
    this.filterText = filterText;
    }

    public void setSelectedPrize(UserRecord premio) {
        this.selectedPrize = premio;
    }


    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

  public void setEvents(List<Event> events) {
    this.events = events;
  }


    public int getSelectedDatePreset() {
        return selectedDatePreset;
    }

    public List<Category> getSelectedCategories() {
        return selectedCategories;
    }

    public Calendar getFilterEnd() {
        return filterEnd;
    }

    public List<Notice> getSelectedInterests() {
        return selectedInterests;
    }

    public Calendar getFilterStart() {
        return filterStart;
    }

    public int getDatePreset() {
        return datePreset;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public PassportSummary getSummary() {
        return summary;
    }

    public Session getSession() {
        return session;
    }

    public Calendar getEndDate() {

        return endDate;
    }

    public Statement getStatement() {
        return statement;
    }

    /**
     * Creates the list on first access and returns the field itself, so callers can add to the
     * returned list and the changes stay in AppState.
     */
    public List<Event> getSelectedEvents() {
        if (selectedEvents == null) {
            selectedEvents = new ArrayList<Event>();
        }
        return selectedEvents;
    }

    /**
     * Joins the ids of selected categories with commas. For example, ids 1, 2 and 3 with 1 and 3
     * selected give "1,3,", trimmed to "1,3". A null or empty list, or every category selected,
     * gives "0". With none selected, the trim throws on the empty text, the catch swallows it, and
     * the initial "0" is returned.
     */
    public String buildCategoriesFilter() {
      /*
      * 0 representa sem filtro
      * se TODAS as categorias estiverem selecionadas então n sera aplicado nenhum filtro
       */
      String finalStr = "0";
      StringBuilder categoriesFilter = new StringBuilder();
      int selectedCount = 0;
      int totalSize = 0;
      try{
        if(categories==null || categories.size() == 0)
          return finalStr;
        totalSize = categories.size();

        for (Category category : categories) {
          if (category.isSelected()) {
            selectedCount++;
            categoriesFilter.append(category.getId()+",");
          }
        }
        if(totalSize == selectedCount){
          finalStr = "0"; //SEM FILTRO
        }else{
          String joined = categoriesFilter.toString();
          // Drops the trailing comma the loop leaves after the last id.
          finalStr = joined.substring(0, joined.length() - 1);
        }

      }catch (Exception ex){

      }

      return finalStr;
    }


    /**
     * Same rule over interests marked selected, joined by code; none selected falls to the catch and
     * returns " " rather than "0".
     */
    public String buildInterestsFilter() {
        String finalStr = " ";
        StringBuilder interestFilter = new StringBuilder();
        int selectedCount = 0;
        int totalSize = 0;
        try{
            // A null or empty interest list returns "0" directly, the same result as every
            // interest being selected.
            if(interests==null || interests.size() == 0)
                return "0";
            totalSize = interests.size();

            for (Notice interest : interests) {
                if (interest.isSelected()) {
                    selectedCount++;
                    interestFilter.append(interest.getCode()+",");
                }
            }
            if(totalSize == selectedCount){
                finalStr = "0"; //SEM FILTRO
            }else{
                String joined = interestFilter.toString();
                finalStr = joined.substring(0, joined.length() - 1);
            }

        }catch (Exception ex){

        }

        return finalStr;
    }

  public int getSection() {

      return section;
  }

  public List<Event> getPosGradEvents() {
    return posGradEvents;
  }

  public List<Notice> getInterests() {
    return interests;
  }

  public String getFilterText() {
        return filterText;
    }

    public UserRecord getSelectedPrize() {
        return selectedPrize;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public String getToken() {
        return token;
    }

  public List<Event> getEvents() {
    return events;
  }

  /**
   * Reads the field directly rather than through getSelectedEvents, so the list must already have
   * been set or created. Matching goes through Event.equals, which compares ids.
   */
  public boolean containsEvent(Event event) {
    return selectedEvents.contains(event);
  }

  public boolean hasToken() {
    // TextUtils.isEmpty already treats null as empty, so both a null token and "" give false.
    return token != null && !TextUtils.isEmpty(token);
  }

  public void setSelectedDatePreset(int selectedDatePreset) {
    this.selectedDatePreset = selectedDatePreset;
  }

  /**
   * Storing a non-empty token is what makes hasToken true, which PremiosFragment checks before
   * requesting the statement.
   */
  public void setToken(String token) {
    this.token = token;
  }
}
