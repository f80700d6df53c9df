/*
 * Lets the user edit an event filter over three tabs (a date range, categories and locations) and,
 * on Aplicar, turns the edited choices into the applied filter. Every tab's fragment reads and
 * writes the same AppState instance, which has one set of getters and setters for the working
 * selection (selected preset, selected categories and interests, filter start and end) and another
 * for the applied values. SectionsPagerAdapter maps tab positions 0 to 2 onto FilterDateFragment
 * sections 1 to 3, and each section builds its own view in onCreateView. The up arrow leaves
 * without touching the applied values, while Aplicar copies the working values over, persists them
 * through DateUtils and finishes with RESULT_OK.
 */
package br.usp.entreartes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.usp.entreartes.model.AppState;
import br.usp.entreartes.model.Category;
import br.usp.entreartes.model.Notice;
import br.usp.entreartes.network.DateUtils;
import br.usp.entreartes.network.Logger;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the toolbar, the tab strip and the ViewPager. Its own state is only the AppState reference
 * and the pager; the filter being edited lives in AppState, so the fragments and this activity see
 * the same values.
 */
public class EventFilterActivity extends AppCompatActivity   {

    //constantes
    private static final String TAG = EventFilterActivity.class.getSimpleName();

    // Área dos controladores para cada componente da activity
    private AppState filterPrefs;
    /**
     * Built once per onCreate with the support fragment manager; it hands the pager a fresh
     * FilterDateFragment for each of the three positions.
     */
    private SectionsPagerAdapter pagerAdapter;
    /**
     * The pager is given to the TabLayout, so tab clicks and page swipes stay in step.
     */
    private ViewPager viewPager;

    /**
     * setSupportActionBar must run before getSupportActionBar, or the up button could not be
     * enabled on the toolbar. The adapter must be set on the pager before setupWithViewPager,
     * because the tabs take their titles from the adapter's getPageTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_filter);
        //definir a barra superior (toolbar)
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //habilita botão up
        // The application context is passed in, so the AppState reference does not hold on to this
        // activity.
        filterPrefs = AppState.getInstance(getApplicationContext());
        if (savedInstanceState == null) Logger.log(TAG, "onCreate: primeira vez)");
        else Logger.log(TAG, "onCreate..");
        // cria adaptador que retornará um fragmento para cada uma das 3 seções ou abas (tabs) da activity
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        toolbar.setTitle("Filtro");
        toolbar.setTitleTextColor(getResources().getColor(R.color.primary_text_default_material_dark));

        // define layout para componente que contém os fragmentos da activity , como um layout multipanel
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // cria as abas para seleção do usuário
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.tertiary_text_material_dark),
                getResources().getColor(R.color.primary_text_default_material_dark));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    /**
     * Only the up arrow and the Aplicar item are handled here; any other item goes to the
     * superclass, which returns its own answer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // determina qual opção o usuário selecionou
        int id = item.getItemId();
        // Leaving through onBackPressed without calling setResult gives the caller the default
        // RESULT_CANCELED, and the applied values in AppState keep what they held before this
        // screen opened.
        if (id == android.R.id.home) { // seta para trás da ActionBar
            Logger.log(TAG, "Não realizar nova busca, manter filtro anterior");
            onBackPressed();
            return true;
        }

        // The working preset and the working category and interest lists become the applied ones.
        // The new ArrayList is a shallow copy: later adds or removes on the working list do not
        // reach the applied list, but both hold the same Category and Notice objects.
        if (id == R.id.action_aplicar) {
            // salva o período selecionado
             filterPrefs.setDatePreset(filterPrefs.getSelectedDatePreset());
             // cria nova lista para seleção de categorias
            filterPrefs.setCategories(new ArrayList(filterPrefs.getSelectedCategories()));
            // cria nova lista para seleção de locais
            filterPrefs.setInterests(new ArrayList(filterPrefs.getSelectedInterests()));

            // The working range is copied into the applied start and end before it is saved,
            // because the saved strings are read back from getStartDate and getEndDate. Swapping
            // these steps would persist the previous range.
            Logger.log(TAG, "start  aplicado"+ DateUtils.formatDate(filterPrefs.getFilterStart()));
            Logger.log(TAG, "end aplicado"+ DateUtils.formatDate(filterPrefs.getFilterEnd()));
            // salva os estados do filtro
            filterPrefs.setStartDate(filterPrefs.getFilterStart());
            filterPrefs.setEndDate(filterPrefs.getFilterEnd());
            // salva os filtros aplicados
            DateUtils.saveCategories(
                    this.getApplication(),
                    filterPrefs.getCategories());
            DateUtils.saveInterests(
                    this.getApplication(),
                    filterPrefs.getInterests());
            // Keys 5, 6 and 7 hold the date preset, start date and end date. They must match the
            // keys used when these preferences are read back.
            DateUtils.savePreference(getApplication(),5,String.valueOf(filterPrefs.getDatePreset()));
            DateUtils.savePreference(this.getApplication(), 6 ,
                    DateUtils.formatDate(filterPrefs.getStartDate()));
            DateUtils.savePreference(this.getApplication(), 7,
                    DateUtils.formatDate(filterPrefs.getEndDate()));

            // setResult has to come before finish so that the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log(TAG, "onSaveInstanceState...");
        super.onSaveInstanceState(outState);
    }

    /**
     * Um adaptador que retorna um fragmento correspondente
     * a uma das seções ou tabs.
     *
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions are zero-based and sections start at 1, so tab 0 gives section 1 (dates), tab
         * 1 gives section 2 (categories) and tab 2 gives section 3 (locations).
         */
        @Override
        public Fragment getItem(int position) {
            // Retorna o fragmento da seção (definido como inner class)
            return EventFilterActivity.FilterDateFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Mostra 3 páginas(tabs)
            return 3;
        }

        /**
         * getCount is 3, so the pager only asks for positions 0 to 2; any other position returns
         * null.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return "Data";
                case 1: return "Categorias";
                case 2: return "Locais";
            }
            return null;
        }
    }

    /**
     * Fragmento de cada seção do filtro (data, categorias ou locais).
     * Definido como uma inner class.
     */
    public static class FilterDateFragment extends Fragment {

        /**
         * The date section builds these views in onCreateView; in the category and location
         * sections they stay null.
         */
        private TextView startDateView, endDateView;
        /**
         * This is the same AppState instance the activity uses, so choices made here are what
         * Aplicar copies when it runs.
         */
        private AppState filterPrefs;
        private ListView categoryListView;
        private ListView localListView;

        /**
         * The radios inside this group stand for presets 0 (today), 1 (week) and 2 (month). Preset
         * 3, a hand-picked range, has no radio.
         */
        private RadioGroup periodGroup;
        private RadioButton todayRadio, weekRadio, monthRadio;
        /**
         * startDate and endDate are the range on screen. The pickers change them in place, and
         * update methods push them to AppState after each change.
         */
        private Calendar startDate, endDate;

        /**
         * The adapters are kept in fields so that a view built again in the same fragment instance
         * reuses them and does not create new ones.
         */
        private CategoryListAdapter categoryAdapter;
        private LocalListAdapter localAdapter;

        /**
         * Sets the preset to 3 so that a hand-picked date is not replaced by a preset when the view is
         * rebuilt. All three radios are unchecked, because the range no longer matches any of
         * them.
         */
        private void resetPresets(){
            // The preset is set before the range is written, so AppState always holds preset 3
            // together with the dates that were just picked.
            this.filterPrefs.setSelectedDatePreset(3);
            this.filterPrefs.setFilterStart(startDate);
            this.filterPrefs.setFilterEnd(endDate);
            this.monthRadio.setChecked(false);
            this.todayRadio.setChecked(false);
            this.weekRadio.setChecked(false);
        }

        /**
         * Formats as full weekday name, day without leading zero, full month name and four-digit
         * year, all in Portuguese, followed by a trailing space. A new formatter is built on each
         * call.
         */
        private String formatDate(Calendar c){
            Locale ptBr = new Locale("pt", "br");
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy ", ptBr);
            return  sdf.format(c.getTime());
        }

        /**
         * Cria o fragmento da seção indicada (1 = data, 2 = categorias, 3 = locais).
         */
        public static EventFilterActivity.FilterDateFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments Bundle, not into a field. The framework
            // keeps the arguments when it rebuilds the fragment, so onCreateView can still read
            // it.
            EventFilterActivity.FilterDateFragment fragment = new EventFilterActivity.FilterDateFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }



        /**
         * Only the end label and AppState's filter end change, and the start stays as it was. The
         * end picker uses this after resetPresets.
         */
        private void updateEndDate() {
                    this.endDateView.setText(this.formatDate(this.endDate));

            filterPrefs.setFilterEnd(this.endDate);
        }

        /**
         * Both labels and both AppState values are refreshed together. The preset radios use this
         * because they replace the whole range.
         */
        private void updateDates(){
            startDateView.setText(this.formatDate(this.startDate));
            endDateView.setText(this.formatDate(this.endDate));
            filterPrefs.setFilterStart(this.startDate);
            filterPrefs.setFilterEnd(this.endDate);
        }

        private void updateStartDate(){
            this.startDateView.setText(this.formatDate(this.startDate));
            filterPrefs.setFilterStart(this.startDate);
        }

        /**
         * AppState is looked up again here because this callback can run on a fragment the
         * framework has rebuilt, which has no fields carried over.
         */
        @Override

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            this.filterPrefs = AppState.getInstance(getActivity());
            // When the date preset is 3, the hand-picked range is restored from AppState. For
            // any other preset, startDate and endDate stay null until onCreateView computes them.
            if(filterPrefs.getSelectedDatePreset() == 3){
                startDate = filterPrefs.getFilterStart();
                endDate = filterPrefs.getFilterEnd();
            }
        }

        /**
         * Getting AppState in onCreate makes filterPrefs available before any view callback runs.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.filterPrefs = AppState.getInstance(getActivity());

        }

        /**
         * Builds one of three views chosen by the section number: a category list (2), a location
         * list (3) or, for any other number, the date controls. Each returned view is inflated
         * with attachToRoot false, because the pager attaches it itself.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            filterPrefs = AppState.getInstance(getActivity());
            // cria cada um dos fragmentos selecionados pelo usuário
            int n = getArguments().getInt("section_number");
            // In the category list a click flips the selected flag of one Category in AppState's
            // working list and redraws. Nothing is written to the applied list until Aplicar.
            if(n == 2){
                View rootView = inflater.inflate(R.layout.filter_categoria_layout, container, false);
                categoryListView = (ListView) rootView.findViewById(R.id.listview_filter_category);
                // The adapter is given AppState's working category list when it is created, so it
                // shows whatever state those Category objects are in.
                if(this.categoryAdapter == null)
                   this.categoryAdapter = new CategoryListAdapter(getContext(), filterPrefs.getSelectedCategories());
                categoryListView.setAdapter(this.categoryAdapter);
                categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        // The list is fetched again from AppState on each
                                                        // click, and the row position is used as an index
                                                        // into it. This only works while that list has the
                                                        // same order and size as the one the adapter shows.
                                                        Category c = AppState.getInstance(EventFilterActivity.FilterDateFragment.this.getActivity()).getSelectedCategories().get(position);
                                                        Logger.log(TAG, "position: " + position + " " + c.isSelected());
                                                        // toggle the category
                                                        boolean oldValue = c.isSelected();
                                                        // Because the Category object is changed in place,
                                                        // set(position, c) puts back the object the list
                                                        // already held; notifyDataSetChanged then makes
                                                        // getView read the new flag.
                                                        c.setSelected(!oldValue);
                                                        //update data point in the dataset
                                                        AppState.getInstance(FilterDateFragment.this.getActivity()).getSelectedCategories().set(position, c);
                                                        //update category list UI
                                                        categoryAdapter.notifyDataSetChanged();


                                                    }

                                                }
                );

                return rootView;
            }
            else if(n == 3){
                // Works like the category section, but with Notice items from AppState's working
                // interests list and the location row layout.
                View rootView = inflater.inflate(R.layout.filter_locais_layout, container, false);
                localListView = (ListView) rootView.findViewById(R.id.listview_filter_local);
                if(this.localAdapter==null)
                this.localAdapter = new LocalListAdapter(getContext(), filterPrefs.getSelectedInterests());
                localListView.setAdapter(this.localAdapter);
                localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                     @Override
                                                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                         // As with categories, the click position indexes
                                                         // AppState's interests list directly, so it must
                                                         // line up with the rows the adapter shows.
                                                         Notice l = AppState.getInstance(EventFilterActivity.FilterDateFragment.this.getActivity()).getSelectedInterests().get(position);
                                                         Logger.log(TAG, "position: " + position + " " + l.isSelected());
                                                         // toggle the local
                                                         boolean oldValue = l.isSelected();
                                                         l.setSelected(!oldValue);
                                                         //update local list
                                                         AppState.getInstance(FilterDateFragment.this.getActivity()).getSelectedInterests().set(position, l);
                                                         //update local list UI
                                                         localAdapter.notifyDataSetChanged();

                                                     }

                                                 }
                                                   );

                return rootView;
            }

            // seção de datas: cria os widgets
            else {
                // Preset 3 marks dates the user picked by hand, so a copy of the stored range
                // is reused here (the pickers change it in place; the session's own dates must stay
                // until Aplicar). Values 0, 1 and 2 are rebuilt below from today, so any stored range
                // is ignored for them.
                if (filterPrefs.getSelectedDatePreset() == 3) {

                    startDate = (Calendar) filterPrefs.getFilterStart().clone();
                    endDate = (Calendar) filterPrefs.getFilterEnd().clone();
                }
                View rootView = inflater.inflate(R.layout.activity_filter_date, container, false);
                this.todayRadio = (RadioButton) rootView.findViewById(R.id.btnHoje);
                this.weekRadio = (RadioButton) rootView.findViewById(R.id.btnweek);
                this.monthRadio = (RadioButton) rootView.findViewById(R.id.btmonth);
                this.startDateView = (TextView) rootView.findViewById(R.id.id_start_date);
                this.endDateView = (TextView) rootView.findViewById(R.id.id_end_date);

                // Presets 0 to 2 always get a new range starting at the current moment each time
                // the view is built. A preset chosen earlier therefore moves along with the
                // current date and does not keep its old dates.
                if (this.filterPrefs.getSelectedDatePreset() == 0) {
                    this.todayRadio.setChecked(true);
                    this.weekRadio.setChecked(false);
                    this.monthRadio.setChecked(false);
                    startDate = Calendar.getInstance();
                    this.endDate = Calendar.getInstance();

                } else if (this.filterPrefs.getSelectedDatePreset() == 1) {
                    this.todayRadio.setChecked(false);
                    this.weekRadio.setChecked(true);
                    this.monthRadio.setChecked(false);
                    // Adding to DAY_OF_YEAR carries over into the next month and year. For
                    // example, seven days after the 28th of a 31-day month is the 4th of the next
                    // month.
                    startDate = Calendar.getInstance();
                    this.endDate = Calendar.getInstance();
                    this.endDate.add(Calendar.DAY_OF_YEAR, 7);
                } else if (this.filterPrefs.getSelectedDatePreset() == 2) {
                    this.todayRadio.setChecked(false);
                    this.weekRadio.setChecked(false);
                    this.monthRadio.setChecked(true);
                    // Thirty days after the 20th of a 31-day month: 20 + 30 = 50, and 50 - 31 =
                    // 19, so the range ends on the 19th of the next month.
                    startDate = Calendar.getInstance();
                    this.endDate = Calendar.getInstance();
                    this.endDate.add(Calendar.DAY_OF_YEAR, 30);

                } else {
                    // With no stored date preset and no hand-picked range, this falls back to
                    // the week preset and writes it to AppState. Without this step, formatDate and
                    // the date pickers would get a null Calendar.
                    if (((startDate == null) || (endDate == null))) {
                        this.weekRadio.setChecked(true);
                        startDate = Calendar.getInstance();
                        this.endDate = Calendar.getInstance();
                        this.endDate.add(Calendar.DAY_OF_YEAR, 7); // numero de dias a ser adicionado
                        filterPrefs.setFilterEnd(this.endDate);
                        this.filterPrefs.setFilterStart(startDate);
                        this.filterPrefs.setSelectedDatePreset(1);
                    }
                    this.startDateView.setText(this.formatDate(startDate));
                    this.endDateView.setText(this.formatDate(this.endDate));

                }
                // Whatever branch was taken, AppState ends up holding the range now on screen, so
                // pressing Aplicar without touching anything applies that range.
                filterPrefs.setFilterStart(startDate);
                filterPrefs.setFilterEnd(this.endDate);

                this.periodGroup = (RadioGroup) rootView.findViewById(R.id.id_period);
                // Each case checks isChecked before it acts. When a radio is unchecked, as
                // resetPresets does, the group can still report that button's id, and this check
                // makes such a call leave the dates and the preset alone.
                this.periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.btmonth:
                                Logger.log(TAG, "btn month");
                                // lógica para sobrescrever a data inicial e final
                                if (FilterDateFragment.this.monthRadio.isChecked()) {
                                    // The preset is recorded before new Calendars replace the
                                    // range, and updateDates then writes both to the labels and to
                                    // AppState.
                                    FilterDateFragment.this.filterPrefs.setSelectedDatePreset(2);
                                    FilterDateFragment.this.startDate = Calendar.getInstance();
                                    FilterDateFragment.this.endDate = Calendar.getInstance();
                                    FilterDateFragment.this.endDate.add(Calendar.DAY_OF_YEAR, 30);
                                    updateDates();
                                }
                                break;
                            case R.id.btnweek:
                                Logger.log(TAG, "btn week");
                                // lógica para sobrescrever a data inicial e final
                                if (FilterDateFragment.this.weekRadio.isChecked()) {
                                    FilterDateFragment.this.filterPrefs.setSelectedDatePreset(1);
                                    FilterDateFragment.this.startDate = Calendar.getInstance();
                                    FilterDateFragment.this.endDate = Calendar.getInstance();
                                    FilterDateFragment.this.endDate.add(Calendar.DAY_OF_YEAR, 7);
                                    updateDates();

                                }
                                break;

                            case R.id.btnHoje:
                                Logger.log(TAG, "btn today");
                                // lógica para sobrescrever a data inicial e final
                                if (FilterDateFragment.this.todayRadio.isChecked()) {

                                    // Today is a range whose start and end are both the current
                                    // moment, including the time of day.
                                    FilterDateFragment.this.startDate = Calendar.getInstance();
                                    FilterDateFragment.this.endDate = Calendar.getInstance();
                                    FilterDateFragment.this.filterPrefs.setSelectedDatePreset(0);
                                    updateDates();

                                }
                                break;
                        }
                    }
                });

                // The dialog opens on the current start date. DatePickerDialog and Calendar both
                // count months from 0, so the month is passed through unchanged.
                this.startDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(FilterDateFragment.this.getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int month, int day) {
                                        // set changes only the year, month and day, so the time of
                                        // day already in startDate stays. resetPresets then marks
                                        // the range as hand-picked (preset 3) before the label is
                                        // refreshed.
                                        FilterDateFragment.this.startDate.set(year, month, day);
                                        resetPresets();

                                        // updating TextView
                                        updateStartDate();
                                        Logger.log(TAG, "datapicker - " + year + " - " + month + " " + day);

                                    }

                                }, FilterDateFragment.this.startDate.get(Calendar.YEAR),
                                FilterDateFragment.this.startDate.get(Calendar.MONTH),
                                FilterDateFragment.this.startDate.get(Calendar.DAY_OF_MONTH));
                        dialog.setTitle("Escolha uma data");
                        dialog.show();
                    }
                });
                // This is the same flow as the start picker, applied to endDate. The start date is
                // not compared with the end, so each end of the range is set on its own.
                this.endDateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(FilterDateFragment.this.getContext(),
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int month, int day) {
                                        // endDate is changed in place, and resetPresets writes
                                        // both ends to AppState together with preset 3.
                                        FilterDateFragment.this.endDate.set(year, month, day);
                                        resetPresets();
                                        // updating TextView
                                        updateEndDate();
                                        Logger.log(TAG, "datapicker - " + year + " - " + month + " " + day);

                                    }

                                }, FilterDateFragment.this.endDate.get(Calendar.YEAR),
                                FilterDateFragment.this.endDate.get(Calendar.MONTH),
                                FilterDateFragment.this.endDate.get(Calendar.DAY_OF_MONTH));
                        dialog.setTitle("Escolha uma data");
                        dialog.show();
                    }
                });
                // This fills both labels for every preset, including presets 0 to 2, whose
                // branches above do not set any text.
                this.updateDates();

                return rootView;
            }
        }

        /**
         * Calendar is Serializable, so each end of the range goes into the bundle as it is; in the
         * list sections these fields may be null.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            Logger.log(TAG, "Tentando salvar instancias dos fragmentos.....");
            outState.putSerializable("filter_start_data", this.startDate);
            outState.putSerializable("filter_end_data", this.endDate);
        }
    }
    /**
     * Custom adaptador para widget para exibição de lista (widget list)
     */

    private static class CategoryListAdapter extends BaseAdapter {

        /**
         * The adapter keeps the list it was given, not a copy, so changes made to those Category
         * objects show up after notifyDataSetChanged.
         */
        private List<Category> items;
        Context context;

        /**
         * The result of LayoutInflater.from is not kept; getView gets its inflater from the
         * context instead.
         */
        CategoryListAdapter(Context c, List<Category> list) {
            super();
            this.context = c;
            this.items = list;
            LayoutInflater.from(c);
        }

        /**
         * Every row reports id 0, and the click handlers use position rather than id to find the
         * item.
         */
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        /**
         * A new row is inflated on each call. The icon is made visible and its resource is taken
         * from the Category, and the check mark mirrors isSelected.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            Category c = (Category) getItem(pos);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.categoria_item_filter_layout, viewGroup, false);
            ImageView im = (ImageView) v.findViewById(R.id.categoria_filter_image_view_id);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(c.getIconResId());
            CheckedTextView mList = (CheckedTextView) v.findViewById(R.id.categoria_filter_checked_text_view_id);
            mList.setText(c.getName());
            mList.setChecked(c.isSelected());
            return v;
        }
    }

    /**
     * Shows AppState's working interests list as Notice rows with a name and a check mark but no
     * icon; clicks are handled in the location section of onCreateView.
     */
    private static class LocalListAdapter extends BaseAdapter {
        private final List<Notice> items;
        Context context;

        /**
         * The list passed in is held directly, so toggles made through AppState's same list show
         * up after a redraw.
         */
        LocalListAdapter(Context c,List<Notice> items) {
            super();
            context = c;
            this.items = items;
            LayoutInflater.from(c);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        /**
         * The CheckedTextView is looked up by the same id name that the category rows use, inside
         * the location row layout, and its check state follows Notice.isSelected.
         */
        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            Notice n = (Notice) getItem(pos);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.local_item_filter_layout, viewGroup, false);
            CheckedTextView mList = (CheckedTextView) v.findViewById(R.id.categoria_filter_checked_text_view_id);
            mList.setText(n.getName());
            mList.setChecked(n.isSelected());
            return v;
        }
    }
}
