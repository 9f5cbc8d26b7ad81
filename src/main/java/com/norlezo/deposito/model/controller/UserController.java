/*
 * Holds the signed-in user's session and a set of server responses in one shared, lazily created
 * instance, writing them as JSON or flags through StorageHelper so the constructor can rebuild the
 * in-memory fields when the instance is first created. The on* methods each build a request with
 * SMRestServices, hand it to newCall and pass the result to the caller's SMResponse. Several of
 * them first store the payload (login user and hash, home order lists, config and users, banks,
 * cash-box data, permissions, products), so the getters already return the new values when the
 * caller's onSuccess runs. getUser and getUserPermission never return null; when nothing is loaded
 * they return an empty object and broadcast BROADCAST_EMPTY_ACTION. clearCacheData, logout and
 * clearUserData each drop a different part of this state.
 */
package com.norlezo.deposito.model.controller;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlezo.deposito.api.response.BancosResponse;
import com.norlezo.deposito.api.response.CajaUsuariosResponse;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.CatalogoResponse;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.api.response.EnviarMensajeResponse;
import com.norlezo.deposito.api.response.GastosResponse;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.ImportacionesResponse;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.api.response.MensajeLeidoResponse;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.api.response.NotificacionLeidaResponse;
import com.norlezo.deposito.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.deposito.api.response.NotificacionesResponse;
import com.norlezo.deposito.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.deposito.api.response.PedidoSendEmailResponse;
import com.norlezo.deposito.api.response.ProductosResponse;
import com.norlezo.deposito.api.response.TransporteEliminarResponse;
import com.norlezo.deposito.api.response.TransporteModificarResponse;
import com.norlezo.deposito.api.response.TransporteNuevoResponse;
import com.norlezo.deposito.api.response.UsuarioResponse;
import com.norlezo.deposito.api.response.UsuarioTokenResponse;
import com.norlezo.deposito.api.response.UsuariosResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.TokenType;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.entity.UserToken;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

public class UserController {
    /**
     * Intent action broadcast by getUser and getUserPermission whenever they have to return a
     * placeholder; receivers must register for exactly this string.
     */
    public final static String BROADCAST_EMPTY_ACTION = "EMPTY_ACTION";
	//Key de las SharedPreferences donde se guarda el token de usuario
	private final String TOKEN = "token";
	/**
	 * Each key names one StorageHelper preference holding JSON or a boolean flag. The save
	 * methods, loadUserFromSharedPreference and clearUserData must agree on the same key. Some
	 * keys, such as "KEY_BANKS", "KEY_USERS" and "KEY_CONFIG_PARAMETERS", appear only as string
	 * literals inside the methods, so a rename has to be made in every place that uses them.
	 */
	private final String USER_KEY = "user";
    private final String PRODUCTOS_KEY = "products";
    private final String IS_USER_LOGGED_KEY = "is_logged";
    /**
     * Public boolean key written by saveUser and read into rememberPassword when the instance
     * loads.
     */
    public final String REMEMBER_LOGIN = "remember";
    private final String USER_PERMISSION_KEY = "userPermission";
    private final String ARMED_ORDERS_KEY = "armedOrdersKey";
    private final String DELIVERY_ORDERS_KEY = "deliveryOrdersKey";
    private final String PRINT_ORDERS_KEY = "printOrdersKey";
    private final String REMOVE_ORDERS_KEY = "removeOrdersKey";
    private final String TRANSPORT_ORDERS_KEY = "transportOrdersKey";
    private final String DISTRIBUTION_ORDERS_KEY = "distributionOrdersKey";
    private final String HOME_RESPONSE_KEY = "HOME_RESPONSE_KEY";
    private final String BOX_PERMISSIONS_KEY = "BOX_PERMISSIONS_KEY";

    /**
     * Created once by getInstance and reused after that. The constructor is public, so new
     * UserController() still builds a separate instance that reloads everything from storage on
     * its own.
     */
    private static UserController instance;
	private User user;
	private UserPermission userPermission;
	private boolean rememberPassword;
	/**
	 * The six order lists are replaced together by saveOrderLists from a single HomeResponse.
	 * Their setters change memory only and write nothing to storage.
	 */
	private List<Pedido> armedOrders;
	private List<Pedido> deliveryOrders;
	private BancosResponse banks;
    private List<Pedido> printOrders;
    private List<Pedido> removeOrders;
    private List<Pedido> transportOrders;
    private List<Pedido> distributionOrders;
    private List<User> userList;
    private ConfigResponse config;
    private CajaUsuariosResponse cajaUsuarios;
    private CajasPermisosResponse cajaPermisos;
    private HomeResponse homeResponse;
    /**
     * Assigned by saveProductos only while it is null, so later product responses update storage
     * but not this list until clearCacheData or setmProductos resets it.
     */
    private List<Producto> mProductos;

	/**
	 * All stored state is read and parsed here, so the first getInstance call does that storage
	 * and JSON work on the thread that calls it.
	 */
	public UserController(){
	    //Carga los datos guardados del usuario;
		this.loadUserFromSharedPreference();
	}


	/**
	 * Get an instance of the UserController class. 
	 */
	public synchronized static UserController getInstance(){
		// The method is synchronized, so two threads racing on first access cannot each create and
		// load an instance.
		if(instance == null){
			instance = new UserController();
		}
		return instance;
	}
	
	/**
	 * Clear the cached data
	 */

	public void clearCacheData(){
		// Only the in-memory fields are nulled; the stored JSON stays. The constructor runs once
		// per instance, so these getters return null until the matching request (onConfig, onHome,
		// onGetCajaUsuarios, onGetBancos, onCajasPermisos, onGetProductos) succeeds again. The
		// user, the permissions, the order lists and userList are untouched.
		this.config = null;
		this.homeResponse = null;
		this.cajaUsuarios = null;
		this.banks = null;
		this.cajaPermisos = null;
		this.mProductos = null;
	}

	/**
	 * Sends the credentials as a login request. If the response has a user and a non-empty
	 * password hash, the user is stored and the session is marked logged in before the caller is
	 * notified, so getUser and isUserLogged already show the login inside the caller's onSuccess.
	 */
	public void onLogin(final User user, final boolean rememberMe, final SMResponse<LoginResponse> response){
		SMRestServices.newCall(SMRestServices.createLoginRequest(user, new SMResponse<LoginResponse>() {
			@Override
			public void onSuccess(LoginResponse data, int responseCode) {
			    if(data != null){
                    if (data != null && data.getUser() != null
                            && !StringHelper.isEmpty(data.getPassword_hash())) {

                        // The returned user is given the password from the user passed in before
                        // it is saved, so the record written by saveUser carries the entered
                        // password.
                        data.getUser().password = user.password;
                        // saveUser runs before doLogin, so the stored user is in place before
                        // IS_USER_LOGGED_KEY becomes true.
                        saveUser(data.getUser(), rememberMe);
                        doLogin(data);

					}else if(!StringHelper.isEmpty(data.getError()) && data.getError().compareTo("APP Error") != 0){
                        this.onFailure(new IOException(), 500);
                    }
			    }
				// The caller receives the raw response whether or not it carried a user, so
				// callers still have to inspect data themselves.
				response.onSuccess(data, responseCode);
			}


			@Override
			public void onFailure(IOException exception, int responseCode) {
				// Transport failures go straight to the caller and change nothing that is stored.
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

    public void onHome(final User user, final SMResponse<HomeResponse> response){
        SMRestServices.newCall(SMRestServices.createHomeRequest(user, new SMResponse<HomeResponse>() {
            @Override
            public void onSuccess(HomeResponse data, int responseCode) {
                // Non-null home data replaces all six order lists and the cached HomeResponse
                // before the caller's onSuccess, which can therefore read getArmedOrders and the
                // other getters directly.
                if (data != null) {
                    saveOrderLists(data);
                }
                response.onSuccess(data, responseCode);
            }


            @Override
            public void onFailure(IOException exception, int responseCode) {
                response.onFailure(exception, responseCode);
            }
        }), 2);
    }

    public void onConfig(User user, final SMResponse<ConfigResponse> response) {
        SMRestServices.newCall(SMRestServices.createConfigRequest(user, new SMResponse<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse data, int responseCode) {
                if (data != null) {
                    // saveConfig also replaces userList when the config carries a non-empty user
                    // list.
                    saveConfig(data);
                }
                response.onSuccess(data, responseCode);
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                response.onFailure(exception, responseCode);
            }
        }), 2);

    }

	public void onGetBancos(User user, final SMResponse<BancosResponse> response){
		SMRestServices.newCall(SMRestServices.createBancosRequest(user, new SMResponse<BancosResponse>() {
			@Override
			public void onSuccess(BancosResponse data, int responseCode) {
				// A null response leaves the earlier banks in memory and in storage.
				if(data!=null){
					saveBanks(data);
				}
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onGetCajaUsuarios(User user, final SMResponse<CajaUsuariosResponse> response){
		// This call passes 3 as the last argument to newCall, where the other calls in this class
		// pass 2.
		SMRestServices.newCall(SMRestServices.createCajaUsuariosRequest(user, new SMResponse<CajaUsuariosResponse>() {
			@Override
			public void onSuccess(CajaUsuariosResponse data, int responseCode) {
				// There is no null check here. A null response sets cajaUsuarios to null, and Gson
				// writes the JSON literal null under the key, which parses back to null on the
				// next load.
				saveCajaUsuarios(data);
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 3);

	}

	/**
	 * Pass-through call: nothing is cached, so every call reaches the server and the caller gets
	 * the response unchanged.
	 */
	public void onGetNotificaciones(User user, String lastReadNotificationID, String begin, String end, final SMResponse<NotificacionesResponse> response){
		SMRestServices.newCall(SMRestServices.createNotificacionesRequest(user, lastReadNotificationID, begin, end, new SMResponse<NotificacionesResponse>() {
			@Override
			public void onSuccess(NotificacionesResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}
	public void onReadNotification(User user, String notificacionID, final SMResponse<NotificacionLeidaResponse> response){
		SMRestServices.newCall(SMRestServices.createNotificacionLeidaRequest(user, notificacionID, new SMResponse<NotificacionLeidaResponse>() {
			@Override
			public void onSuccess(NotificacionLeidaResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}


	/**
	 * Like the other message and notification calls, this call only relays the result and stores
	 * nothing.
	 */
	public void onGetMensajesRecibidos(User user, String lastReadNotificationID, final SMResponse<MensajesResponse> response){
		SMRestServices.newCall(SMRestServices.createMensajesRecibidosRequest(user, lastReadNotificationID, new SMResponse<MensajesResponse>() {
			@Override
			public void onSuccess(MensajesResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onReadMessage(User user, String messageID, final SMResponse<MensajeLeidoResponse> response){
		SMRestServices.newCall(SMRestServices.createMensajeLeidoRequest(user, messageID, new SMResponse<MensajeLeidoResponse>() {
			@Override
			public void onSuccess(MensajeLeidoResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onGetMensajesEnviados(User user, String lastReadNotificationID, final SMResponse<MensajesResponse> response){
		SMRestServices.newCall(SMRestServices.createMensajesEnviadosRequest(user, lastReadNotificationID, new SMResponse<MensajesResponse>() {
			@Override
			public void onSuccess(MensajesResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * The user comes from getUser() rather than a parameter. With no user loaded, the request goes
	 * out with an empty User and BROADCAST_EMPTY_ACTION fires.
	 */
	public void onGetClienteByCuit(String cuit, final SMResponse<ClienteByCuitResponse> response){
		SMRestServices.newCall(SMRestServices.createClienteByCuitRequest(getUser(), cuit, new SMResponse<ClienteByCuitResponse>() {
			@Override
			public void onSuccess(ClienteByCuitResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * Resolves the user through getUser() in the same way as onGetClienteByCuit.
	 */
	public void onGetClienteNotas(String cuit, final SMResponse<ClienteNotasResponse> response){
		SMRestServices.newCall(SMRestServices.createClienteNotasRequest(getUser(), cuit, new SMResponse<ClienteNotasResponse>() {
			@Override
			public void onSuccess(ClienteNotasResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onGetMensajesTodos(User user, final SMResponse<MensajesResponse> response) {
		SMRestServices.newCall(SMRestServices.createMensajesTodosRequest(user, new SMResponse<MensajesResponse>() {
			@Override
			public void onSuccess(MensajesResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onUser(User usuario, final SMResponse<UsuarioResponse> response)
	{
		SMRestServices.newCall(SMRestServices.createUsuarioRequest(usuario, new SMResponse<UsuarioResponse>() {
			@Override
			public void onSuccess(UsuarioResponse data, int responseCode) {
				if (data != null) {

					// Only a response that carries usuario_premisos replaces the stored
					// permissions; otherwise the previously saved permissions stay in memory and
					// in storage.
					if (data.getUsuario_premisos() != null) {
						saveUserPermission(data.getUsuario_premisos());
					} else {
						this.onFailure(new IOException(), 500);
					}
				}
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * Pass-through: the position, subject and body are handed to the request builder unchanged.
	 */
	public void onSendMessage(User usr, String Puesto, String Asunto, String Mensaje, final SMResponse<EnviarMensajeResponse> response) {
		SMRestServices.newCall(SMRestServices.createEnviarMensajeRequest(usr, Puesto, Asunto, Mensaje, new SMResponse<EnviarMensajeResponse>() {
			@Override
			public void onSuccess(EnviarMensajeResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * The filter object is passed to the request builder as is; the response is not cached.
	 */
	public void onGetGastos(User usr, FilterCompra filterCompra, final SMResponse<GastosResponse> response){
		SMRestServices.newCall(SMRestServices.createGastosRequest(usr, filterCompra, new SMResponse<GastosResponse>() {
			@Override
			public void onSuccess(GastosResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onGetProductos(User user, String lastReadNotificationID, final SMResponse<ProductosResponse> response){
		SMRestServices.newCall(SMRestServices.createProductosRequest(user, lastReadNotificationID, new SMResponse<ProductosResponse>() {
			@Override
			public void onSuccess(ProductosResponse data, int responseCode) {
				if(data!=null){
					// Products are stored only when the list is non-empty. For example, a response
					// with 0 productos leaves the earlier PRODUCTOS_KEY JSON and mProductos as
					// they were.
					if(data.getProductos() != null && data.getProductos().size() > 0 ){
						saveProductos(data);
					}
				}
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * The has_caja_movimientos flag only shapes the request; the contacts returned are not cached.
	 */
	public void onGetContactos(User user, String lastReadNotificationID, boolean has_caja_movimientos, final SMResponse<ContactosResponse> response){
		SMRestServices.newCall(SMRestServices.createContactosRequest(user, lastReadNotificationID, has_caja_movimientos, new SMResponse<ContactosResponse>() {
			@Override
			public void onSuccess(ContactosResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onGetClienteContactos(User user, String cliente, final SMResponse<ContactosResponse> response){
		SMRestServices.newCall(SMRestServices.createClienteContactosRequest(user, cliente, new SMResponse<ContactosResponse>() {
			@Override
			public void onSuccess(ContactosResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * The order id and document type go to the request builder; the result is relayed unchanged.
	 */
	public void onSendEmailPedido(User usr, String pedidoId, String tipo_doc, final SMResponse<PedidoSendEmailResponse> response){
		SMRestServices.newCall(SMRestServices.createSendEmailRequest(usr, pedidoId, tipo_doc, new SMResponse<PedidoSendEmailResponse>() {
			@Override
			public void onSuccess(PedidoSendEmailResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onSendEmailRecibo(User usr, String pedidoId, String tipo_doc, String email, final SMResponse<PedidoSendEmailResponse> response){
		SMRestServices.newCall(SMRestServices.createReciboSendEmailRequest(usr, pedidoId, tipo_doc, email, new SMResponse<PedidoSendEmailResponse>() {
			@Override
			public void onSuccess(PedidoSendEmailResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}


	public void onCajasPermisos(User user, final SMResponse<CajasPermisosResponse> response){
		SMRestServices.newCall(SMRestServices.createCajasPermisosRequest(user, new SMResponse<CajasPermisosResponse>() {
			@Override
			public void onSuccess(CajasPermisosResponse data, int responseCode) {
				// As in onGetCajaUsuarios, there is no null check, so a null response clears
				// cajaPermisos and stores the JSON literal null.
				saveCajaPermisos(data);
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onUsuarios(User user, final SMResponse<UsuariosResponse> response){

		SMRestServices.newCall(SMRestServices.createUsuariosRequest(user, new SMResponse<UsuariosResponse>() {
			@Override
			public void onSuccess(UsuariosResponse data, int responseCode) {
				if(data != null){
					// Users are stored only when the list is non-empty. saveConfig writes the same
					// field and key, so whichever of onConfig and onUsuarios succeeds last decides
					// userList.
					if(data.getUsuarios() != null && data.getUsuarios().size() > 0){
						saveUsers(data.getUsuarios());
					}
				}
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * Pass-through: imports are fetched fresh each time and never cached.
	 */
	public void onImportaciones(User user, final SMResponse<ImportacionesResponse> response){

		SMRestServices.newCall(SMRestServices.createImportacionesRequest(user, new SMResponse<ImportacionesResponse>() {
			@Override
			public void onSuccess(ImportacionesResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onCatalago(User user, String pdfLink, String imaje, final SMResponse<CatalogoResponse> response){

		SMRestServices.newCall(SMRestServices.createCatalogoRequest(user, pdfLink, imaje, new SMResponse<CatalogoResponse>() {

			@Override
			public void onSuccess(CatalogoResponse data, int responseCode) {
				// Only non-null data reaches the caller's onSuccess. Null data is turned into an
				// IOException with code 500 through this callback's own onFailure, which forwards
				// it to the caller.
				if (data != null) {
					if(data != null) {
						response.onSuccess(data, responseCode);
					}else{
						this.onFailure(new IOException(), 500);
					}

				} else {
					this.onFailure(new IOException(), 500);
				}
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}


	/**
	 * The three transport calls (create, modify, delete) send the Transportista as given and relay
	 * the response without touching any cached state.
	 */
	public void onTransporteNuevo(User user, Transportista model, final SMResponse<TransporteNuevoResponse> response){
		SMRestServices.newCall(SMRestServices.createTransporteNuevoRequest(user, model, new SMResponse<TransporteNuevoResponse>() {
			@Override
			public void onSuccess(TransporteNuevoResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onTransporteModificar(User user, Transportista model, final SMResponse<TransporteModificarResponse> response){
		SMRestServices.newCall(SMRestServices.createTransporteModificarRequest(user, model, new SMResponse<TransporteModificarResponse>() {
			@Override
			public void onSuccess(TransporteModificarResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onTransporteEliminar(User user, Transportista model, final SMResponse<TransporteEliminarResponse> response){

		SMRestServices.newCall(SMRestServices.createTransporteEliminarRequest(user, model, new SMResponse<TransporteEliminarResponse>() {
			@Override
			public void onSuccess(TransporteEliminarResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * Pass-through; it does not clear or change any notification data held here.
	 */
	public void onGetNotificacionesTodoLeido(User user, final SMResponse<NotificacionesTodoLeidoResponse> response){
		SMRestServices.newCall(SMRestServices.createNotificacionesTodoLeidoRequest(user, new SMResponse<NotificacionesTodoLeidoResponse>() {
			@Override
			public void onSuccess(NotificacionesTodoLeidoResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	public void onGetNotificacionesEliminarViejas(User user, final SMResponse<NotificacionesEliminarViejasResponse> response) {
		SMRestServices.newCall(SMRestServices.createNotificacionesEliminarViejas(user, new SMResponse<NotificacionesEliminarViejasResponse>() {
			@Override
			public void onSuccess(NotificacionesEliminarViejasResponse data, int responseCode) {
				response.onSuccess(data, responseCode);
			}

			@Override
			public void onFailure(IOException exception, int responseCode) {
				response.onFailure(exception, responseCode);
			}
		}), 2);
	}

	/**
	 * This gets called once your app has a firebase token (token)
	 * @param token - is your firebase token that identify the device to notify
	 */
	public void sendTokenIfNeeded(String token){
		// With no user or an empty user id, nothing is sent and TOKEN keeps its old value, so the
		// token has to be offered again after login.
		if(this.user == null || StringHelper.isEmpty(this.user.id))
			return;

		//Create a device token representation
		UserToken deviceToken = new UserToken(user.id, TokenType.FirebaseType.getValue(), token);

	    // TOKEN holds the last token the server accepted, as written by sendTokenToServer.
	    String apptoken = StorageHelper.getInstance().getPreferences(TOKEN);
	    // Example: if the stored value is "abc" and the new token is "abc", compareTo returns 0
	    // and nothing is sent; a new token "abd", or no stored value, triggers sendTokenToServer.
	    // A null token id is never sent.
	    if(deviceToken.getTokenId() != null && (apptoken == null || deviceToken.getTokenId().compareTo(apptoken) != 0)){
			sendTokenToServer(deviceToken);
		}
	}

    /**
     * The in-memory fields take the response lists as they are, even when empty or null, while
     * storage keeps only non-empty lists. For example, if listado_pedidos_imprimir has 0 items,
     * printOrders holds that empty list and PRINT_ORDERS_KEY is removed.
     */
    public void saveOrderLists(HomeResponse response) {
        this.armedOrders = response.getListado_pedidos_armado();
        this.deliveryOrders = response.getListado_pedidos_entrega();
        this.printOrders = response.getListado_pedidos_imprimir();
        this.removeOrders = response.getListado_entregas_deposito();
        this.transportOrders = response.getListado_entregas_transporte();
        this.distributionOrders = response.getListado_entregas_reparto();

        // The same pattern repeats for each list: serialize and store when it has items, otherwise
        // delete the key so stale orders are not reloaded on the next start.
        if(armedOrders != null && armedOrders.size() > 0) {
            String savedOrdersArmed = new Gson().toJson(this.armedOrders);
            StorageHelper.getInstance().putPreferences(ARMED_ORDERS_KEY, savedOrdersArmed);
        } else {
            StorageHelper.getInstance().remove(ARMED_ORDERS_KEY);
        }
        if(deliveryOrders != null && deliveryOrders.size() > 0) {
            String savedOrdersDelivery = new Gson().toJson(this.deliveryOrders);
            StorageHelper.getInstance().putPreferences(DELIVERY_ORDERS_KEY, savedOrdersDelivery);
        } else {
            StorageHelper.getInstance().remove(DELIVERY_ORDERS_KEY);
        }
        if(printOrders != null && printOrders.size() > 0) {
            String savedOrdersPrint = new Gson().toJson(this.printOrders);
            StorageHelper.getInstance().putPreferences(PRINT_ORDERS_KEY, savedOrdersPrint);
        } else {
            StorageHelper.getInstance().remove(PRINT_ORDERS_KEY);
        }
        if(removeOrders != null && removeOrders.size() > 0) {
            String savedOrdersRemove = new Gson().toJson(this.removeOrders);
            StorageHelper.getInstance().putPreferences(REMOVE_ORDERS_KEY, savedOrdersRemove);
        } else {
            StorageHelper.getInstance().remove(REMOVE_ORDERS_KEY);
        }
        if(transportOrders != null && transportOrders.size() > 0) {
            String savedOrdersTransport = new Gson().toJson(this.transportOrders);
            StorageHelper.getInstance().putPreferences(TRANSPORT_ORDERS_KEY, savedOrdersTransport);
        } else {
            StorageHelper.getInstance().remove(TRANSPORT_ORDERS_KEY);
        }
        if(distributionOrders != null && distributionOrders.size() > 0) {
            String savedOrdersDistribution = new Gson().toJson(this.distributionOrders);
            StorageHelper.getInstance().putPreferences(DISTRIBUTION_ORDERS_KEY, savedOrdersDistribution);
        } else {
            StorageHelper.getInstance().remove(DISTRIBUTION_ORDERS_KEY);
        }
        // The whole response is also cached and stored, which is what getHomeResponse returns
        // after a restart.
        if(response != null){
            this.homeResponse = response;
            String savedHomeResponse = new Gson().toJson(response);
            StorageHelper.getInstance().putPreferences(HOME_RESPONSE_KEY, savedHomeResponse);
        }
    }

    /**
     * Replaces the banks in memory and under "KEY_BANKS"; called by onGetBancos only with non-null
     * data.
     */
    private void saveBanks(BancosResponse response){
	    this.banks = response;
        String savedBanks = new Gson().toJson(response);
        StorageHelper.getInstance().putPreferences("KEY_BANKS", savedBanks);
    }

	/**
	 * Public, unlike the other save methods, so callers outside onUser can persist permissions.
	 * Compare setUserPermission, which skips storage.
	 */
	public void saveUserPermission(UserPermission permission) {
		this.userPermission = permission;
		String usuarioPermisos = new Gson().toJson(permission);
		StorageHelper.getInstance().putPreferences(USER_PERMISSION_KEY, usuarioPermisos);

	}

	private void saveConfig(ConfigResponse config){
		this.config = config;
		String configParameters = new Gson().toJson(config);

		// For example, a config with 5 usuarios also replaces userList and "KEY_USERS"; one with
		// an empty or missing list leaves both as they were.
		if(config.getUsuarios() != null && config.getUsuarios().size() > 0){
			saveUsers(config.getUsuarios());
		}

		StorageHelper.getInstance().putPreferences("KEY_CONFIG_PARAMETERS", configParameters);
	}

	/**
	 * Replaces the whole list; nothing is merged with the users already held.
	 */
	private void saveUsers(List<User> usuarios){
		this.userList = usuarios;
		String list = new Gson().toJson(usuarios);
		StorageHelper.getInstance().putPreferences("KEY_USERS", list);
	}

	private void saveCajaUsuarios(CajaUsuariosResponse cajaUsuarios) {
		this.cajaUsuarios = cajaUsuarios;
		String cajasUsuarios = new Gson().toJson(cajaUsuarios);
		StorageHelper.getInstance().putPreferences("KEY_CAJA_USUARIOS_PARAMETERS", cajasUsuarios);
	}

	private void saveCajaPermisos(CajasPermisosResponse cajaPermisos) {
		this.cajaPermisos = cajaPermisos;
		String cajasPermisos = new Gson().toJson(cajaPermisos);
		StorageHelper.getInstance().putPreferences(BOX_PERMISSIONS_KEY, cajasPermisos);
	}

	/**
	 * The full response is always written to storage, but memory is filled only when mProductos is
	 * null. For example, with 10 products already in memory, a response with 12 stores 12 while
	 * getmProductos still returns 10.
	 */
	public void saveProductos(ProductosResponse productos) {
		String productosSP = new Gson().toJson(productos);
		StorageHelper.getInstance().putPreferences(PRODUCTOS_KEY, productosSP);
		if(getmProductos() == null){
			setmProductos(productos.getProductos());
		}
	}

	/**
	 * Stores the password hash under "KEY_HASH_DEP" and sets the flag that isUserLogged reads.
	 */
	public void doLogin(LoginResponse login) {
        StorageHelper.getInstance().putPreferences("KEY_HASH_DEP", login.getPassword_hash());
		StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, true);
	}
	
	/**
	 * Some code when user logout
	 */
	public void logout() {
		// Only the logged-in flag changes; the user, permissions and cached responses remain, and
		// getUser still returns the stored user.
		StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, false);
	}

	/**
	 * Clears the session: the logged flag, the in-memory user and box permissions, and the listed
	 * keys. Keys not listed here, such as "KEY_BANKS", "KEY_CONFIG_PARAMETERS", "KEY_USERS",
	 * "KEY_CAJA_USUARIOS_PARAMETERS", PRODUCTOS_KEY, USER_PERMISSION_KEY and "KEY_HASH_DEP", keep
	 * their stored values.
	 */
	public void clearUserData(){
		this.logout();
		// With user null, every later getUser call broadcasts BROADCAST_EMPTY_ACTION until
		// saveUser runs again.
		this.user = null;
        this.cajaPermisos = null;
		StorageHelper sp = StorageHelper.getInstance();
		sp.remove(REMEMBER_LOGIN);
		// Removing TOKEN makes the next sendTokenIfNeeded send the device token again, even if it
		// has not changed.
		sp.remove(TOKEN);
		sp.remove(USER_KEY);
		sp.remove(DELIVERY_ORDERS_KEY);
		sp.remove(ARMED_ORDERS_KEY);
		sp.remove(PRINT_ORDERS_KEY);
		sp.remove(REMOVE_ORDERS_KEY);
		sp.remove(TRANSPORT_ORDERS_KEY);
		sp.remove(DISTRIBUTION_ORDERS_KEY);
		sp.remove(HOME_RESPONSE_KEY);
		sp.remove(BOX_PERMISSIONS_KEY);
		Objects.requireNonNull(OrderController.getInstance());
		sp.remove("KEY_CLIENTS");
	}

	/**
	 * Sets memory and storage together, so the user survives a restart; also records the
	 * remember-me choice.
	 */
	public void saveUser(User user, boolean rememberMe){
		this.user = user;
		String usuario = new Gson().toJson(user);
		StorageHelper.getInstance().putPreferences(USER_KEY, usuario);
        StorageHelper.getInstance().putBoolPreferences(REMEMBER_LOGIN, rememberMe);
	}

	public User getUser() {
		User user = this.user;
		// Never returns null: with no user loaded, a new empty User is returned instead.
		if(user == null){
			// The placeholder is not kept, so each call while no user is loaded sends the
			// broadcast again.
			this.sendEmptyBroadcast();
			user = new User();

		}
		return user;
	}

	private void sendEmptyBroadcast() {
		// Sent through AppController's sendBroadcast with only the action set and no extras.
		AppController.getInstance().sendBroadcast(new Intent(BROADCAST_EMPTY_ACTION));
	}

	public UserPermission getUserPermission(){
		UserPermission userPermission = this.userPermission;
		// Same fallback as getUser: a fresh empty UserPermission plus a broadcast on every call
		// while none is loaded.
		if(userPermission == null) {
			this.sendEmptyBroadcast();
			userPermission = new UserPermission();
		}

		return userPermission;
	}

	/**
	 * Changes memory only; the stored permissions under USER_PERMISSION_KEY are not updated.
	 */
	public void setUserPermission(UserPermission userPermission) {
		this.userPermission = userPermission;
	}

	public List<Pedido> getArmedOrders() {
		return armedOrders;
	}

	public void setArmedOrders(List<Pedido> armedOrders) {
		this.armedOrders = armedOrders;
	}

	public List<Pedido> getDeliveryOrders() {
		return deliveryOrders;
	}

	public void setDeliveryOrders(List<Pedido> deliveryOrders) {
		this.deliveryOrders = deliveryOrders;
	}

	public BancosResponse getBanks() {
		return banks;
	}

	public void setBanks(BancosResponse banks) {
		this.banks = banks;
	}

	public List<Pedido> getPrintOrders() {
		return printOrders;
	}

	public void setPrintOrders(List<Pedido> printOrders) {
		this.printOrders = printOrders;
	}

	public List<Pedido> getRemoveOrders() {
		return removeOrders;
	}

	public void setRemoveOrders(List<Pedido> removeOrders) {
		this.removeOrders = removeOrders;
	}

	public List<Pedido> getTransportOrders() {
		return transportOrders;
	}

	public void setTransportOrders(List<Pedido> transportOrders) {
		this.transportOrders = transportOrders;
	}

	public List<Pedido> getDistributionOrders() {
		return distributionOrders;
	}

	public void setDistributionOrders(List<Pedido> distributionOrders) {
		this.distributionOrders = distributionOrders;
	}

	/**
	 * May be null before onConfig succeeds or after clearCacheData.
	 */
	public ConfigResponse getConfig(){
		return config;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
	}

	public CajaUsuariosResponse getCajaUsuarios() {
		return cajaUsuarios;
	}

	public CajasPermisosResponse getCajaPermisos() {
		return cajaPermisos;
	}

	public void setCajaPermisos(CajasPermisosResponse cajaPermisos) {
		this.cajaPermisos = cajaPermisos;
	}

	public HomeResponse getHomeResponse() {
		return homeResponse;
	}

	public void setHomeResponse(HomeResponse homeResponse) {
		this.homeResponse = homeResponse;
	}

	//Persistence
	private void loadUserFromSharedPreference() {
		// Each cached field is rebuilt from its own key with a separate Gson parse, in an order
		// with no dependencies between fields.
		String usr = StorageHelper.getInstance().getPreferences(USER_KEY);
		user = new Gson().fromJson(usr, User.class);

		String configUser = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
		config = new Gson().fromJson(configUser, ConfigResponse.class);

		String usuarios = StorageHelper.getInstance().getPreferences("KEY_USERS");
		// List fields need a TypeToken, because a raw List class would lose the element type and
		// Gson would build maps instead of User or Pedido objects.
		Type userListType = new TypeToken<List<User>>(){}.getType();
		userList =  new Gson().fromJson(usuarios, userListType);


		String armOrders = StorageHelper.getInstance().getPreferences(ARMED_ORDERS_KEY);
		Type armedOrdersType = new TypeToken<List<Pedido>>(){}.getType();
		armedOrders = new Gson().fromJson(armOrders, armedOrdersType);


		String delOrders = StorageHelper.getInstance().getPreferences(DELIVERY_ORDERS_KEY);
		Type deliveryOrdersType = new TypeToken<List<Pedido>>(){}.getType();
		deliveryOrders =  new Gson().fromJson(delOrders, deliveryOrdersType);


		String printOrders = StorageHelper.getInstance().getPreferences(PRINT_ORDERS_KEY);
		Type printOrdersType = new TypeToken<List<Pedido>>(){}.getType();
		this.printOrders =  new Gson().fromJson(printOrders, printOrdersType);


		String removeOrders = StorageHelper.getInstance().getPreferences(REMOVE_ORDERS_KEY);
		Type removeOrdersType = new TypeToken<List<Pedido>>(){}.getType();
		this.removeOrders =  new Gson().fromJson(removeOrders, removeOrdersType);


		String transportOrders = StorageHelper.getInstance().getPreferences(TRANSPORT_ORDERS_KEY);
		Type transportOrdersType = new TypeToken<List<Pedido>>(){}.getType();
		this.transportOrders =  new Gson().fromJson(transportOrders, transportOrdersType);


		String distributionOrders = StorageHelper.getInstance().getPreferences(DISTRIBUTION_ORDERS_KEY);
		Type distributionOrdersType = new TypeToken<List<Pedido>>(){}.getType();
		this.distributionOrders =  new Gson().fromJson(distributionOrders, distributionOrdersType);


		String homeResponse = StorageHelper.getInstance().getPreferences(HOME_RESPONSE_KEY);
		this.homeResponse = new Gson().fromJson(homeResponse, HomeResponse.class);

		String bancosResponse = StorageHelper.getInstance().getPreferences("KEY_BANKS");
		this.banks = new Gson().fromJson(bancosResponse, BancosResponse.class);


		String cajaUsuariosResponse = StorageHelper.getInstance().getPreferences("KEY_CAJA_USUARIOS_PARAMETERS");
		this.cajaUsuarios = new Gson().fromJson(cajaUsuariosResponse, CajaUsuariosResponse.class);

		String cajaPermisosResponse = StorageHelper.getInstance().getPreferences(BOX_PERMISSIONS_KEY);
		this.cajaPermisos = new Gson().fromJson(cajaPermisosResponse, CajasPermisosResponse.class);

        // rememberPassword is restored here from the flag that saveUser writes.
        rememberPassword = StorageHelper.getInstance().getBoolPreferences(REMEMBER_LOGIN);
		String usuarioPermisos = StorageHelper.getInstance().getPreferences(USER_PERMISSION_KEY);
		this.userPermission = new Gson().fromJson(usuarioPermisos, UserPermission.class);

		String productosSP = StorageHelper.getInstance().getPreferences(PRODUCTOS_KEY);
		ProductosResponse productos = new Gson().fromJson(productosSP, ProductosResponse.class);
		// mProductos is filled only when the stored response has a non-empty product list;
		// otherwise it stays null until saveProductos or setmProductos sets it.
		if(productos != null && productos.getProductos() != null && productos.getProductos().size() > 0){
			mProductos = productos.getProductos();
		}

	}

	/**
	 * Reads the stored flag on every call, not the user field, so it turns true after doLogin and
	 * false after logout or clearUserData.
	 */
	public boolean isUserLogged() {
		return StorageHelper.getInstance().getBoolPreferences(IS_USER_LOGGED_KEY);
	}

	/**
	 * Registers the token with the server for the logged-in user; once the server accepts it, the token is stored
	 * under TOKEN, so the same token is not sent again. A failure leaves the stored token as it was.
	 * @param deviceToken
     */
	public void sendTokenToServer(final UserToken deviceToken) {
		// The request is built for getUser(), so the token is registered for whichever user is
		// loaded when this runs.
		SMRestServices.newCall(SMRestServices.createUsuarioTokenRequest(getUser(), deviceToken, new SMResponse<UsuarioTokenResponse>() {
			@Override
			public void onSuccess(UsuarioTokenResponse data, int responseCode) {
				// Only a usuario_token value of "1" counts as accepted; any other value leaves
				// TOKEN unchanged, so a later sendTokenIfNeeded with the same token tries again.
				if (data != null && "1".equals(data.getUsuario_token())) {
					StorageHelper.getInstance().putPreferences(TOKEN, deviceToken.getTokenId());
				}
			}

			// Failures are dropped without notice; TOKEN stays as it was, so the token counts as
			// unsent.
			@Override
			public void onFailure(IOException exception, int responseCode) {
			}
		}), 2);
	}

	/**
	 * May be null until products are saved or loaded from storage.
	 */
	public List<Producto> getmProductos() {
		return mProductos;
	}

	public void setmProductos(List<Producto> mProductos) {
		this.mProductos = mProductos;
	}

}
