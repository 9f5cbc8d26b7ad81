/*
 * Lists the imports passed under "KEY_IMPORTS" in a RecyclerView and adds their count to the
 * title, or shows an empty-state layout when the list is missing or empty. Tapping an item opens a
 * detail popup through the base activity, and back closes that popup before leaving the screen.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ImportAdapter;
import com.norlezo.deposito.model.entity.Importacion;

import java.util.List;

public class ADImportacionesActivity extends ADBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerImports;
    private RelativeLayout mRelativeNoImports;

    /**
     * Taken directly from the intent and may be null when the extra is absent.
     */
    private List<Importacion> mImports;

    private ImportAdapter mAdapter;

    private TextView mTxtTitle, mTxtFechaAlta, mTxtFechaEmbarque, mTxtFechaArribo, mTxtTitulo, mTxtDetalle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_importaciones);
        setupNavigationDrawer();
        // Returning here leaves the views unbound, so nothing below runs for a user who must log
        // in.
        if(shouldLogin())
            return;

        mRecyclerImports = findViewById(R.id.recyclerImports);
        mRelativeNoImports = findViewById(R.id.relativeNoImports);
        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtFechaAlta = findViewById(R.id.txtFechaAlta);
        mTxtFechaEmbarque = findViewById(R.id.txtFechaEmbarque);
        mTxtFechaArribo = findViewById(R.id.txtFechaArribo);
        mTxtTitulo = findViewById(R.id.txtTitulo);
        mTxtDetalle = findViewById(R.id.txtDetalle);

        mImports = getIntent().getParcelableArrayListExtra("KEY_IMPORTS");

        if(mImports != null){
            // For a title "Title" and three items this gives "Title (3)"; a null list leaves the
            // title unchanged.
            String title = getTitle() + " (" + mImports.size() + ")";
            setTitle(title);
            mTxtTitle.setText(title);

            if(mImports.size() > 0){
                showRecycler();
            } else {
                showEmpty();
            }
        } else {
            showEmpty();
        }

    }

    private void showEmpty(){
        mRelativeNoImports.setVisibility(View.VISIBLE);
        mRecyclerImports.setVisibility(View.GONE);
    }

    private void showRecycler(){
        mRelativeNoImports.setVisibility(View.GONE);
        mRecyclerImports.setVisibility(View.VISIBLE);

        mRecyclerImports.setHasFixedSize(true);
        // A single span in vertical orientation makes the grid behave as a plain vertical list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerImports.setLayoutManager(mLayoutManager);

        mAdapter = new ImportAdapter(mImports, this);
        mRecyclerImports.setAdapter(mAdapter);

        // The adapter reports the tapped item through this callback; the view argument is not
        // used.
        mAdapter.mCallBack = new ImportAdapter.IImportCallback() {
            @Override
            public void callbackCall(Importacion entity, View view) {
                showPopupImportDetail(entity);
            }
        };


    }

    @Override
    public void onBackPressed() {

        // The first back press closes an open popup, and only a later press leaves the activity.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
