package com.norlezo.deposito.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.StockCategoriaProductAdapter;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.StockCuadroResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Stock;
import com.norlezo.deposito.model.entity.TipoStockCuadro;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ADStockResumenActivity extends ADBaseActivity implements View.OnClickListener {

    private List<TipoStockCuadro> mCurrentStockCuadro;
    private List<TipoStockCuadro> mStockCuadroDispo, mStockCuadroReser, mStockCuadroReal;
    private List<TipoStockCuadro> mStockCategorias;
    private Spinner mSpnCategories;
    private List<String> mStockCategoriasList;
    private HashMap<String, String> mStockCategoriasMap;
    private RecyclerView mRecyclerStockCuadro;
    private RelativeLayout mRelativeNoCategories;
    private String currentCategory;
    private TabLayout mTabLayout;
    private TextView mTxtCategorieTitle;
    private LinearLayout buttonContainer;
    private Parcelable recyclerViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_resumen);

        //Configuro el navigation drawer
        setupNavigationDrawer();

        //Get's
        mRelativeNoCategories = findViewById(R.id.relativeNoCategories);
        mTabLayout = findViewById(R.id.tabhost);
        mRecyclerStockCuadro = findViewById(R.id.recyclerStockCuadro);
        mFrameWait = findViewById(R.id.frame_wait);
        mSpnCategories = findViewById(R.id.spnCategories);
        mTxtCategorieTitle = findViewById(R.id.txtCategorieTitle);
        buttonContainer = findViewById(R.id.buttonContainer);

        //Obtengo el stock cuadro disponible
        mStockCuadroDispo = getIntent().getParcelableArrayListExtra("KEY_STOCK_DISPONIBLE");

        //Actual
        mCurrentStockCuadro = new ArrayList<>(mStockCuadroDispo);

        //Stock reservado
        mStockCuadroReser = getIntent().getParcelableArrayListExtra("KEY_STOCK_RESERVADO");

        //Stock real
        mStockCuadroReal = getIntent().getParcelableArrayListExtra("KEY_STOCK_REAL");

        //Llamo al metodo initialize
        initialize();

        //Chequeo si tengo categorias
        checkIfHaveData();
    }

    //Metodo que filtra las categorias segun el permiso y arma la pantalla
    private void initialize() {

        //Obtengo la configuracion
        ConfigResponse config = UserController.getInstance().getConfig();

        //Obtengo el permiso
        UserPermission userPermission = UserController.getInstance().getUserPermission();

        if (config != null) {
            mStockCategorias = config.getStock_cuadro_categorias();

            // Solo_herrajes takes precedence over solo_telas, and only the value "1" turns a
            // filter on. The categories are removed in place from the list returned by the config.
            if (!StringHelper.isEmpty(userPermission.getSolo_herrajes()) && userPermission.getSolo_herrajes().compareTo("1") == 0) {
                for (Iterator<TipoStockCuadro> iterator = mStockCategorias.iterator(); iterator.hasNext(); ) {

                    TipoStockCuadro value = iterator.next();
                    if (value.getHerrajes() == 0) {
                        iterator.remove();
                    }
                }
            } else {
                if (!StringHelper.isEmpty(userPermission.getSolo_telas()) && userPermission.getSolo_telas().compareTo("1") == 0){
                    for (Iterator<TipoStockCuadro> iterator = mStockCategorias.iterator(); iterator.hasNext(); ) {

                        TipoStockCuadro value = iterator.next();
                        if (value.getTelas() == 0) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        //Build tabs
        setupTabs();

        //Construyo el HashMap
        buildStockCategoriesMap();

        if (!ResourcesHelper.isLandscape(getApplicationContext())) {
            //Si cargo los datos del spinner
            buildSpinnerCategories();
        } else {
            //Si cargo los datos en botones
            buildButtonCategories();
        }

        //Get's stock
        buildStockReservadoAndReal();

        //Hide progress
        hideProgress();
    }

    //Getter Stock de Reservado y Real
    public void buildStockReservadoAndReal() {

        //Get stock reservado
        AsyncTask.execute(() -> {
           try{
               getStockCuadro("reservado");
           }catch (Exception ignored){}
        });

        //Get stock real
        AsyncTask.execute(() -> {
            try{
                getStockCuadro("real");
            }catch (Exception ignored){}
        });
    }

    //Metodo que carga el spinner
    private void buildSpinnerCategories() {

        //Creo un arrayAdapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_resume_stock, mStockCategoriasList);
        adapter.setDropDownViewResource(R.layout.spinner_resume_stock);

        if (adapter.getCount() > 0) {
            mSpnCategories.setAdapter(adapter);
        }

        //Creo el listener del spinner
        mSpnCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                List<Stock> listStock = getStockFromCategorie(mStockCategoriasMap.get(item));

                currentCategory = mStockCategoriasMap.get(item);

                if (listStock.size() > 0) {
                    showStock(listStock);
                    mRelativeNoCategories.setVisibility(View.GONE);
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //Metodo que carga las categorias en botones si esta en landscape
    private void buildButtonCategories() {

        if (buttonContainer != null) {

            for (int i = 0; i < mStockCategoriasList.size(); i++) {
                String item = mStockCategoriasList.get(i);

                Button button = new Button(this);
                button.setText(item);
                button.setId(View.generateViewId());

                //Pongo el color de fondo
                button.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                button.setTextColor(getApplicationContext().getResources().getColor(R.color.white));

                //Listener del boton
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = ((Button) v).getText().toString();

                        //Stock titulo
                        mTxtCategorieTitle.setText(title);

                        //Lista del stock
                        List<Stock> listStock = getStockFromCategorie(mStockCategoriasMap.get(title));

                        currentCategory = mStockCategoriasMap.get(title);

                        if (listStock.size() > 0) {
                            showStock(listStock);
                            mRelativeNoCategories.setVisibility(View.GONE);
                        } else {
                            showEmpty();
                        }
                    }
                });

                //Agrego el boton
                buttonContainer.addView(button);

                //Selecciono el primer indice
                if (i == 0) {
                    // Clicking the first button loads the first category, just as the spinner does
                    // in portrait.
                    button.performClick();
                }
            }
        }
    }

    //Metodo que crea el mapa key (nombre categoria) value (id)
    private void buildStockCategoriesMap() {
        mStockCategoriasMap = new HashMap<>();
        mStockCategoriasList = new ArrayList<>();

        // If two categories share a name, the later id overwrites the earlier one in the map,
        // while the list keeps both names.
        if (mStockCategorias != null) {
            for (TipoStockCuadro categoria : mStockCategorias) {
                mStockCategoriasMap.put(categoria.getNombre(), categoria.getId());
                mStockCategoriasList.add(categoria.getNombre());
            }
        }
    }

    //Metodo que setea las tabs
    private void setupTabs() {
        //Agrego el tab de disponible
        TabLayout.Tab disponibleTab = mTabLayout.newTab();
        disponibleTab.setCustomView(R.layout.item_tab_stock_resume);
        disponibleTab.setText("Disponible");
        mTabLayout.addTab(disponibleTab, 0, true);

        //Agrego el tab de reservado
        TabLayout.Tab reservadoTab = mTabLayout.newTab();
        reservadoTab.setText("Reservado");
        reservadoTab.setCustomView(R.layout.item_tab_stock_resume_loading);

        //Agrego el tab reservado
        mTabLayout.addTab(reservadoTab, 1, false);

        //Agrego el tab real
        TabLayout.Tab realTab = mTabLayout.newTab();
        realTab.setText("Real");
        realTab.setCustomView(R.layout.item_tab_stock_resume_loading);

        //Agrego el tab real
        mTabLayout.addTab(realTab, 2, false);

        //Listener de la celda reservado
        mTabLayout.getTabAt(1).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //Listener de la celda real
        mTabLayout.getTabAt(2).getCustomView().setMinimumWidth(0);
        mTabLayout.getTabAt(2).getCustomView().setBackgroundColor(getApplicationContext().getResources().getColor(R.color.gray_summary));
        mTabLayout.getTabAt(2).getCustomView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //Setup listener para que al seleccionar el tab se actualice el listado
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their lower-cased text, so the labels set above and in
                // getStockCuadro must stay "Disponible", "Reservado" and "Real".
                String tabName = tab.getText().toString().toLowerCase();

                switch (tabName) {
                    case "disponible":
                        mCurrentStockCuadro = mStockCuadroDispo;
                        break;
                    case "reservado":
                        mCurrentStockCuadro = mStockCuadroReser;
                        break;
                    case "real":
                        mCurrentStockCuadro = mStockCuadroReal;
                        break;
                }

                //Chequeo si hay una categoria seleccionada
                if (!StringHelper.isEmpty(currentCategory)) {

                    //Index de la categoria (el id)
                    List<Stock> stockList = getStockFromCategorie(currentCategory);

                    //Guardo el estado
                    recyclerViewState = mRecyclerStockCuadro.getLayoutManager().onSaveInstanceState();

                    //Show stock
                    showStock(stockList);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //Metodo que devuelve la lista de stock segun el tab seleccionado
    private void getStockCuadro(String listado) {
        OrderController.getInstance().onStockCuadro(UserController.getInstance().getUser(), listado, new SMResponse<StockCuadroResponse>() {
            @Override
            public void onSuccess(StockCuadroResponse response, int statusCode) {
                //Hide progress antes
                runOnUiThread(() -> {
                    hideProgress();

                    // An error reported by checkErrors sends the user to log in again, and nothing
                    // is updated. Any listado value other than the three handled here is ignored.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();

                    } else if (response != null && response.getStock() != null) {
                        //Switch segun el tab sea disponible, real o reservado
                        switch (listado) {
                            case "disponible":
                                mStockCuadroDispo = new ArrayList<>(response.getStock());
                                mCurrentStockCuadro = new ArrayList<>(mStockCuadroDispo);

                                //Show data
                                checkIfHaveData();
                                break;
                            case "reservado":
                                mStockCuadroReser = new ArrayList<>(response.getStock());
                                // The loading tab at index 1 is replaced by a normal tab that is
                                // not selected. The index has to match the one used in setupTabs.
                                TabLayout.Tab reservado = mTabLayout.getTabAt(1);
                                mTabLayout.removeTab(reservado);

                                TabLayout.Tab reservadoTab = mTabLayout.newTab();
                                reservadoTab.setText("Reservado");
                                reservadoTab.setCustomView(R.layout.item_tab_stock_resume);

                                //Agrego el tab reservado
                                mTabLayout.addTab(reservadoTab, 1, false);
                                break;
                            case "real":
                                mStockCuadroReal = new ArrayList<>(response.getStock());
                                TabLayout.Tab real = mTabLayout.getTabAt(2);
                                mTabLayout.removeTab(real);

                                TabLayout.Tab realTab = mTabLayout.newTab();
                                realTab.setCustomView(R.layout.item_tab_stock_resume);
                                realTab.setText("Real");
                                mTabLayout.addTab(realTab, 2, false);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                //Hide progress antes
                runOnUiThread(() -> {
                    hideProgress();

                    // The retry requests the same listado again, and that retry can fail and
                    // prompt once more.
                    DialogHelper.reintentar(ADStockResumenActivity.this, view -> {
                        getStockCuadro(listado);
                    });
                });
            }
        });
    }

    //Metodo que muestra los datos de stock
    private void showStock(List<Stock> stocks) {
        //Realizo las modificaciones requeridas en la lista
        stocks = normalizeStockList(stocks);

        //Creo el adapter
        StockCategoriaProductAdapter adapter = new StockCategoriaProductAdapter(stocks, ADStockResumenActivity.this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ADStockResumenActivity.this, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //Si el elemento es un encabezado ocupa las 4 columnas
                if (!StringHelper.isEmpty(adapter.getItem(position).getTitulo())) {
                    return 4;
                }
                return 1;
            }
        });
        mRecyclerStockCuadro.setLayoutManager(gridLayoutManager);
        mRecyclerStockCuadro.setHasFixedSize(true);
        mRecyclerStockCuadro.setAdapter(adapter);
        mRecyclerStockCuadro.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        mRecyclerStockCuadro.setVisibility(View.VISIBLE);
    }

    //Le agrego las modificaciones a la lista
    private List<Stock> normalizeStockList(List<Stock> listStock) {

        String[] colors = new String[]{"#eeeeee", "#c3cafb", "#edd4ff"};
        String currentColor = colors[0];
        int currentCount = 0;

        //Lista donde almaceno los titulos y los elementos nuevos de tipo Stock
        List<Stock> newList = new ArrayList<>();

        boolean lastTitle = false;
        int spaceToFill = 0;

        //Recorro la lista y le agrego el background a cada item
        for (Stock stock : listStock) {

            //Si el contador esta al final lo reseteo a cero
            if (spaceToFill == 4) {
                spaceToFill = 0;
            }

            spaceToFill++;
            
            //Si es un titulo cambio el color 
            if (!StringHelper.isEmpty(stock.getTitulo())) {

                //Reseteo a cero si ya no quedan colores
                currentCount++;
                // Titles step through the palette as 1, 2, 0, 1, and so on. Items before the first
                // title keep colors[0], and each later item takes the color of the last title
                // above it.
                if (currentCount == 3) {
                    currentCount = 0;
                }
                currentColor = colors[currentCount];

                //Agrego el titulo y chequeo si no quedo al inicio de una fila
                lastTitle = checkLastTitle(newList, spaceToFill, stock);

                //Si el titulo no quedo al inicio de la fila reinicio el contador
                if (lastTitle){
                    spaceToFill = 1;
                }

            } else {
                //Si no es un titulo le asigno el color de fondo
                stock.setBackground(currentColor);
                newList.add(stock);
            }
        }

        return newList;
    }

    /**
     * Adds the title either way. It returns true only when the title did not fall on column 1,
     * which tells the caller to restart its column count.
     */
    private boolean checkLastTitle (List<Stock> newList, int spaceToFill, Stock title){
        if (spaceToFill == 1){
            //Agrego el titulo
            newList.add(title);
            return false;
        }else {
            newList.add(title);
            return true;
        }
    }

    //Metodo que devuelve un stock
    private List<Stock> getStockFromCategorie(String idCategorie) {
        List<Stock> stockList = new ArrayList<>();

        for (TipoStockCuadro categorie : mCurrentStockCuadro) {
            if (categorie.getId().compareTo(idCategorie) == 0) {

                String currentTitle = Constantes.EMPTY;

                for (Stock stock : categorie.getStock()) {
                    //Si el titulo esta vacio le pongo ese nombre
                    if (StringHelper.isEmpty(currentTitle) || (!StringHelper.isEmpty(stock.getCuadro_titulo())) && (currentTitle.compareTo(stock.getCuadro_titulo()) != 0)) {
                        currentTitle = stock.getCuadro_titulo();

                        //Le agrego un titulo si el anterior no es igual
                        stockList.add(new Stock(currentTitle));
                    }

                    //Le agrego el producto
                    stockList.add(new Stock(stock.getCodigo_unico(), stock.getStock()));
                }
            }
        }
        return stockList;
    }

    //Chequeamos si tengo datos con el stock
    private void checkIfHaveData() {

        // Visibility depends only on the filtered categories, not on whether the stock lists have
        // content.
        if (mStockCategorias == null || mStockCategorias.size() == 0) {
            showEmpty();
        } else {
            showData();
        }
    }

    //Metodo que configura visualmente como si no tuviera data
    public void showEmpty() {
        mRelativeNoCategories.setVisibility(View.VISIBLE);
        mRecyclerStockCuadro.setVisibility(View.GONE);
        hideProgress();
    }

    //Mètodo que muestra el recycler y la info
    private void showData() {
        mRelativeNoCategories.setVisibility(View.GONE);
        mRecyclerStockCuadro.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
