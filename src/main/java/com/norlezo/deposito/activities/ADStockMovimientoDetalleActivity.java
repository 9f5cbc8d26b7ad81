package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.StockMovimiento;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.utils.Constantes;

import java.util.List;

public class ADStockMovimientoDetalleActivity extends ADBaseActivity implements View.OnClickListener {

    private StockMovimiento mStockMovimiento;

    //TXTs
    private TextView mTxtCodigo;
    private TextView mTxtDescripcion;
    private TextView mTxtCategoria;
    private TextView mTxtCliente;
    private TextView mTxtPedido;
    private TextView mTxtVendedor;
    private TextView mTxtTipoMovimiento;
    private TextView mTxtStock;
    private TextView mTxtStockAnterior;
    private TextView mTxtStockNuevo;
    private TextView mTxtFechaHora;
    private TextView mTxtUsuario;

    //LinearCliente, LinearPedido, linear_new_stock_info
    private LinearLayout mLinearCliente;
    private LinearLayout mLinearPedido;
    private LinearLayout mLinearNewStockInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOrientation();

        setContentView(R.layout.activity_stock_movimiento_detalle);

        //Recibo el stock movimiento
        mStockMovimiento = getIntent().getParcelableExtra("KEY_STOCK_MOVIMIENTO");

        //Referencio las vistas
        mTxtCodigo = findViewById(R.id.txtCodigo);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPedido = findViewById(R.id.txtPedido);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mTxtTipoMovimiento = findViewById(R.id.txtTipoMovimiento);
        mTxtStock = findViewById(R.id.txtStock);
        mTxtStockAnterior = findViewById(R.id.txtStockAnterior);
        mTxtStockNuevo = findViewById(R.id.txtStockNuevo);
        mTxtFechaHora = findViewById(R.id.txtFechaHora);
        mTxtUsuario = findViewById(R.id.txtUsuario);

        mLinearCliente = findViewById(R.id.linearCliente);
        mLinearPedido = findViewById(R.id.linearPedido);
        mLinearNewStockInfo = findViewById(R.id.linear_new_stock_info);

        mTxtPedido.setOnClickListener(this);

        setupNavigationDrawer();

        // Without the extra, every view keeps its layout defaults. The listeners and drawer set up
        // above still apply.
        if (mStockMovimiento != null) {
            showDetails();
        }
    }

    private void showDetails() {

        //Muestro el codigo
        showOrHide(mTxtCodigo, mStockMovimiento.getCodigo_producto());

        //Muestro la descripcion
        mTxtDescripcion.setText(StringHelper.returnHtmlFormat(mStockMovimiento.getPedidoDescripcion()));

        //Muestro la categoria
        showOrHide(mTxtCategoria, mStockMovimiento.getPedidoCategoria());

        //Si el cliente es nulo, ocultar el linear
        if (StringHelper.isEmpty(mStockMovimiento.getCliente())) {
            mLinearCliente.setVisibility(View.GONE);
        }

        //Muestro el cliente
        showOrHide(mTxtCliente, mStockMovimiento.getCliente());

        //Si el pedido es nulo, ocultar el linear
        if (StringHelper.isEmpty(mStockMovimiento.getPedido_id())) {
            mLinearPedido.setVisibility(View.GONE);
        }

        //Muestro el pedido
        showOrHide(mTxtPedido, mStockMovimiento.getPedido_id());

        //Muestro el vendedor
        showOrHide(mTxtVendedor, getUsuarioNombreCompleto (mStockMovimiento.getVendedor()));

        //Muestro el tipo movimiento
        mTxtTipoMovimiento.setText(mStockMovimiento.getTipo_movimiento());

        //Muestro el stock
        String stock = mStockMovimiento.getStock();
        // Drops a whole-number decimal part so the text reads "12 <medida>" instead of "12.00".
        // Both "." and "," separators are handled, so "12,00" also becomes "12".
        if (stock.contains(".00")) {
            stock = stock.split("\\.")[0];
        }
        if (stock.contains(",00")) {
            stock = stock.split("\\,")[0];
        }

        mTxtStock.setText(stock + " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));

        //Si tengo stock nuevo muestro la info sino la oculto
        String anterior = mStockMovimiento.getAnterior();
        String nuevo = mStockMovimiento.getNuevo();

        // Only shows the before/after block when both values are present and not both zero. The
        // check compares text, so only the exact string "0.00" counts as zero. For example,
        // anterior "0.00" with nuevo "5.00" is shown; "0.00" with "0.00" is not.
        if (!StringHelper.isEmpty(anterior) && !StringHelper.isEmpty(nuevo) && (anterior.compareTo("0.00") != 0 || nuevo.compareTo("0.00") != 0)) {

            if (anterior.contains(".00")) {
                anterior = anterior.split("\\.")[0];
            }
            if (anterior.contains(",00")) {
                anterior = anterior.split("\\,")[0];
            }

            //Muestro el stock anterior
            mTxtStockAnterior.setText(anterior + " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));

            if (nuevo.contains(".00")) {
                nuevo = nuevo.split("\\.")[0];
            }
            if (nuevo.contains(",00")) {
                nuevo = nuevo.split("\\,")[0];
            }

            //Muestro el stock nuevo
            mTxtStockNuevo.setText(nuevo + " " + ResourcesHelper.standardizedMeasure(mStockMovimiento.getMedida()));

            //Muestro el linear de stock nuevo
            mLinearNewStockInfo.setVisibility(View.VISIBLE);
        }

        //SI ES UNA ALTA PONER EL COLOR DEL STOCK VERDE
        if (mStockMovimiento.getTipo_movimiento().trim().compareTo("Alta") == 0) {
            mTxtStock.setTextColor(getResources().getColor(R.color.state_ok));
        }

        //SI ES UNA ENTREGA PONER EL COLOR DEL STOCK ROJO
        if (mStockMovimiento.getTipo_movimiento().trim().compareTo("Entrega") == 0) {
            mTxtStock.setTextColor(getResources().getColor(R.color.state_reject));
        }

        //Muestro la fecha y hora
        showOrHide(mTxtFechaHora, StringHelper.removeSeconds(mStockMovimiento.getFecha()));

        //Muestro el usuario
        showOrHide(mTxtUsuario, getUsuarioNombre(mStockMovimiento.getUsuario()));
    }


    //Metodo que retorna el nombre del usuario segun el nombre de usuario
    private String getUsuarioNombre (String usuario){

        if (usuario == null){
            return Constantes.EMPTY;
        }

        //Busco el nombre del usuario en la lista de usuarios
        List<User> usuarios = UserController.getInstance().getConfig().getUsuarios();

        //Recorro, si encuentro el usuario en la lista lo devuelvo
        for (User user: usuarios){
            if (user != null){
                if (user.usuario.trim().compareTo(usuario.trim()) == 0){
                    usuario = user.nombre;
                    break;
                }
            }
        }
        return usuario;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtPedido) {
            // Passes the trimmed text of the pedido view, so it only works once showDetails has
            // filled that view.
            getPedidoDetalle(mTxtPedido.getText().toString().trim());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so the drawer selection is applied again
        // when returning to this screen.
        setItemDefaultSelected(4);
    }
}
