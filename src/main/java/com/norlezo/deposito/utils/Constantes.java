/*
 * Holds the app's shared constants: identifiers, preference and extra keys, web-service parameter
 * names, fixed text values and integer request codes, all public static fields read through the
 * class name. The only logic picks the file-server base URL. The static initializer calls
 * getURLPdf once, when the class is first initialized; that method asks Service for the configured
 * API and maps it to one of three base URLs, and the answer stays in PDF_URL. Nearly every field
 * is a static final literal, so javac copies its value into each class that uses it, and reading
 * such a constant does not initialize this class or Service. Reading PDF_URL or EMPTY, or calling
 * getURLPdf, does initialize the class, and through it Service.
 */
package com.norlezo.deposito.utils;

import com.norlezo.deposito.api.Service;

/**
 * The class declares only static members and no constructor, so Java supplies a default public
 * one, but an instance carries no state of its own.
 */
public class Constantes {

    /**
     * The value is the literal text APP_NAME, spelled like the next constant's name. It is not the
     * value of APP_NAME, so the two are never interchangeable in a lookup.
     */
    public static final String APP_ORIGIN_NAME = "APP_NAME";
    /**
     * The same string is also the value of PARAM_DEPOSITO, so a comparison of values cannot tell
     * which of the two constants produced it.
     */
    public static final String APP_NAME = "deposito";
    public static final int APP_ID = 1;
    public static final String APP_SHORT_NAME = "AD";
    /**
     * A package-style identifier kept as plain text, separate from APP_NAME.
     */
    public static final String APP_UPDATE = "com.norlezo.updater";
    /**
     * The id query parameter at the end carries the same package root as this class's package.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.norlezo.deposito";

    /**
     * A package identifier held as text. The modifier order final static is equivalent to static
     * final.
     */
    public final static String CAM_SCANNER = "com.intsig.camscanner";
    /**
     * Ends with a slash, so a file name can be appended directly, for example BANK_URL + "x.png"
     * yields a path ending in bancos/x.png.
     */
    public static final String BANK_URL = "https://archivos.tienda-demo.example/images/bancos/";

    /**
     * This is a blank final assigned only in the static block below, so it is not a constant
     * variable and is never inlined. Each read fetches the value chosen when the class was
     * initialized. A later change to the configured API is not reflected here, while a fresh call
     * to getURLPdf does reflect it.
     */
    public static final String PDF_URL;
    /**
     * All three base URLs end with a slash so that a relative file path can be appended as is.
     * getURLPdf returns one of them.
     */
    public static final String PDF_URL_DEFAULT = "https://archivos.tienda-demo.example/";
    public static final String PDF_URL_AMAZON = "https://archivos-mzn.tienda-demo.example/";
    public static final String PDF_URL_GOOGLE = "https://archivos-gs.tienda-demo.example/";

    // Servidores
    public static final String SERVER_DEFAULT = "DEFAULT";
    /**
     * These server names mix upper and lower case, unlike SERVER_DEFAULT, so equals and
     * equalsIgnoreCase give different results against user or stored input.
     */
    public static final String SERVER_AMAZON = "Amazon";
    public static final String SERVER_GOOGLE = "Google";
    public static final String SERVER_JAGUARPC = "JaguarPC";
    /**
     * A user-facing message rather than a server name, even though it sits in this group.
     */
    public static final String SERVER_ERROR_VERSION = "Es necesario actualizar la APP";

    static {
        // Runs once during class initialization. The literal constants it reads are constant
        // variables and are already set by then. If getURLPdf throws, initialization fails with
        // ExceptionInInitializerError, and any later use of the class throws NoClassDefFoundError.
        PDF_URL = getURLPdf();
    }

    // Elige el servidor de archivos segun la API configurada
    public static String getURLPdf(){

        // Starts from the default, so any API value that matches neither check below, including an
        // unrecognised one, returns PDF_URL_DEFAULT.
        String pdf_url = PDF_URL_DEFAULT;

        // wsApi must be non-null. The next line calls compareToIgnoreCase on it, and a null
        // receiver would throw NullPointerException.
        String wsApi = Service.getWSApi();

        // compareToIgnoreCase returning 0 means equality ignoring letter case, so a value that
        // differs from Service.WS_API_AMAZON only in case still selects the Amazon URL.
        if(wsApi.compareToIgnoreCase(Service.WS_API_AMAZON) == 0){
            pdf_url = PDF_URL_AMAZON;
        }

        // This is a separate if, not an else-if, so both checks always run. If one value matched
        // both constants, the Google check runs last and its URL would be the one returned.
        if(wsApi.compareToIgnoreCase(Service.WS_API_GOOGLE) == 0){
            pdf_url = PDF_URL_GOOGLE;
        }

        return pdf_url;

    }

    public static final String HASHTAG = "";
    /**
     * Not final, so this is not a constant variable. It cannot serve as a switch case label, its
     * reads go to the field at run time, and an assignment from any class is seen by every later
     * reader.
     */
    public static String EMPTY = "";
    /**
     * The extension constants include the leading dot, so a base name and an extension join
     * without a separator, for example "chk1" + IMAGE_EXTENSION gives chk1.jpg.
     */
    public static final String IMAGE_PREFIX = "chk";
    public static final String IMAGE_EXTENSION = ".jpg";
    public static final String PDF_EXTENSION = ".pdf";
    /**
     * Same joining rule as above: PDF_PREFIX + "_3" + PDF_EXTENSION gives factura_3.pdf.
     */
    public static final String PDF_PREFIX = "factura";

    /**
     * SI is a text flag, while NO and YES are the digit strings "0" and "1". The two styles never
     * compare equal. KEY_ACCOUNT_TYPE_CC_NO is "NO", which also differs from NO.
     */
    public static final String SI = "SI";
    public static final String NO = "0";
    public static final String YES = "1";
    public static final String ALL = "TODOS";
    public static final String ALL2 = "TODAS";
    public static final String EMISOR = "SOSTEN";
    /**
     * A date pattern with a four-digit year, then two-digit month and day, joined by hyphens.
     * Upper-case MM means month; lower-case mm would mean minutes in this pattern syntax.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * The trailing space separates the symbol from the number: AMOUNT + "250" gives "$ 250".
     * AMOUNT_USD follows the same rule.
     */
    public static final String AMOUNT = "$ ";
    /**
     * A fixed run of underscores, usable as a text rule line.
     */
    public static final String SEPARATOR = "_______________________________________________________";
    /**
     * Three spaces, not a tab character.
     */
    public static final String TAB = "   ";
    public static final String QRCODE = "qrcode";

    // Parametros Push y Broadcast
    public final static String PUSH_ACTION = "PUSH_ACTION";
    /**
     * PUSH_BROADCAST has the value PUSH, which differs from its name. Code that matches actions
     * compares values, not names.
     */
    public final static String PUSH_MESSAGE = "PUSH_MESSAGE";
    public final static String PUSH_BROADCAST = "PUSH";
    /**
     * Topic names are lower-case strings and are compared exactly.
     */
    public static final String TOPIC_GENERAL = "general";
    public static final String TOPIC_IMPORTANT = "importante";
    /**
     * These broadcast names have values that equal their own constant names.
     */
    public static final String REHOME_BROADCAST = "REHOME_BROADCAST";
    public static final String RELOGIN_BROADCAST = "RELOGIN_BROADCAST";
    public static final String RECONFIG_BROADCAST = "RECONFIG_BROADCAST";
    public static final String CRASH_JSON_BROADCAST = "CRASH_JSON_BROADCAST";
    public static final String KEY_BROADCAST_ALERTS = "KEY_BROADCAST_ALERTS";


    // Parametros para SharedPreferences
    public static final String API_SERVER = "API_SERVER";
    /**
     * These values are preference keys. Renaming a value means entries saved under the old string
     * are no longer found under the new one.
     */
    public static final String LAST_API_SERVER = "LAST_API_SERVER";
    public static final String LAST_DATABASE = "LAST_DATABASE";
    public static final String LAST_USER_LOGIN = "LAST_USER_LOGIN";
    public static final String APP_CURRENT_VERSION = "APP_CURRENT_VERSION";
    public static final String APP_NEW_VERSION = "APP_NEW_VERSION";
    /**
     * REGULAR_VERSION_BROADCAST contains VERSION_BROADCAST as a suffix, so contains or endsWith
     * checks match both. Tell them apart with equals.
     */
    public static final String VERSION_BROADCAST = "VERSION_BROADCAST";
    public static final String REGULAR_VERSION_BROADCAST = "REGULAR_VERSION_BROADCAST";

    /**
     * Unlike most keys in this class, these put the word KEY at the end of the value.
     */
    public static final String PRODUCTOS_KEY = "PRODUCTOS_KEY";
    public static final String CLIENTES_VENDEDOR_KEY = "CLIENTES_VENDEDOR_KEY";
    public static final String BOX_PERMISSIONS_KEY = "BOX_PERMISSIONS_KEY";
    public static final String HOME_RESPONSE_KEY = "HOME_RESPONSE_KEY";
        
    
    // Parametros para WebService
    public static final String PARAM_SYSTEM = "sistema";
    /**
     * The values, not the constant names, are the field names that go into requests, so changing a
     * value changes the parameter sent.
     */
    public static final String PARAM_DATABASE = "database";
    public static final String PARAM_DEPOSITO = "deposito";
    public static final String PARAM_APP_NAME = "app_name";
    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_USER = "usuario";
    public static final String PARAM_PASSWD = "password";
    public static final String PARAM_CODIGO = "codigo";
    public static final String PARAM_HASH = "hash";
    public static final String PARAM_ID = "id";
    public static final String PARAM_PEDIDO_ID = "pedido_id";
    public static final String PARAM_PEDIDO = "pedido";
    public static final String PARAM_ORDEN = "orden";
    /**
     * This value contains spaces and capitals, so it reads as a display label rather than a field
     * name like its neighbours.
     */
    public static final String PARAM_ORDEN_DE_ENTREGA = "Orden de Entrega";
    public static final String PARAM_VENDEDOR = "vendedor";
    public static final String PARAM_VENDEDOR_TODOS = "Todos";
    public static final String PARAM_EMPRESA = "empresa";
    public static final String PARAM_SUCURSAL = "sucursal";
    public static final String PARAM_NRO_COMPROBANTE = "numero_comprobante";
    public static final String PARAM_CANTIDAD = "cantidad";
    public static final String PARAM_PRECIO = "precio";
    public static final String PARAM_PROVEEDOR = "proveedor";
    public static final String PARAM_CLIENTE = "cliente";
    public static final String PARAM_CLIENTE_CUIT = "cliente_cuit";
    public static final String PARAM_CLIENTE_NOMBRE = "cliente_nombre";
    public static final String PARAM_TIPO_MOVIMIENTO = "tipo_movimiento";
    public static final String PARAM_CODIGO_OPERACION = "codigo_operacion";
    public static final String PARAM_DESCRIPCION = "descripcion";
    /**
     * Same value as PARAM_DESCRIPCION, so both constants produce the identical parameter name.
     */
    public static final String PARA_DESCRIPCION = "descripcion";
    public static final String PARAM_USER_MOVEMENT = "usuario_movimiento";
    public static final String PARAM_ADMINISTRACION = "administracion";
    public static final String PARAM_ALERTA = "alerta";
    public static final String PARAM_ANIO = "anio";
    public static final String PARAM_MES = "mes";
    public static final String PARAM_BUSQUEDA = "busqueda";
    public static final String PARAM_CONTACTO = "contacto";
    public static final String PARAM_COTIZACION_DOLAR = "cotizacion_dolar";
    public static final String PARAM_DESCRIPCION_USO = "descripcion_uso";
    public static final String PARAM_DOLARES = "dolares";
    public static final String PARAM_EFECTIVO = "efectivo";
    public static final String PARAM_FACTURACION = "facturacion";
    public static final String PARAM_IMAGE = "imagen";
    public static final String PARAM_LEIDO = "leido";
    public static final String PARAM_MONTO = "monto";
    public static final String PARAM_MONTO_USD = "monto_usd";
    public static final String PARAM_NOTA = "nota";
    public static final String PARAM_NUMERO = "numero";
    public static final String PARAM_OPERACION = "operacion";
    /**
     * The four order-state parameter names differ from the PEDIDO_ value constants further down,
     * which hold "1" or "0".
     */
    public static final String PARAM_PEDIDO_ARMADO = "armado";
    public static final String PARAM_PEDIDO_CONFIRMADO = "confirmado";
    public static final String PARAM_PEDIDO_ENTREGADO = "entregado";
    public static final String PARAM_PEDIDO_IMPRESO = "impreso";
    public static final String PARAM_PUNTO_VENTA = "punto_venta";
    /**
     * Paging parameters. PAGED holds "50" as a string, so it can go straight into a parameter map
     * without conversion.
     */
    public static final String PARAM_RECORD_COUNT = "record_count";
    public static final String PARAM_RECORD_START = "record_start";
    public static final String PARAM_STOCK = "stock";
    public static final String PARAM_TELEFONO = "telefono";
    public static final String PARAM_TIPO = "tipo";
    public static final String PARAM_TIPO_LISTADO = "tipo_listado";
    /**
     * The two possible values for PARAM_TIPO_LISTADO.
     */
    public static final String PARAM_TIPO_LISTADO_COMPLETO = "completo";
    public static final String PARAM_TIPO_LISTADO_SIMPLE = "simple";
    public static final String PARAM_TIPO_PRECIO = "tipo_precio";
    public static final String PARAM_TRANSPORTE_ID = "transporte_id";


    //Parametros de Chequeesssss
    public static final String PARAM_CHEQUE_ID = "cheque_id";
    /**
     * PARAM_FECHA_DESDE and PARAM_FECHA_HASTA name the two ends of a date range.
     */
    public static final String PARAM_FECHA_HASTA = "fecha_hasta";
    public static final String PARAM_FECHA_DESDE = "fecha_desde";
    /**
     * The message fields use the values para, texto and titulo, which do not match the constant
     * names' English words.
     */
    public static final String PARAM_MESSAGE_TO = "para";
    public static final String PARAM_MESSAGE_BODY = "texto";
    public static final String PARAM_MESSAGE_SUBJECT = "titulo";
      
    // Otros
    public static final int MAIN_ITEM = 0;
    public static final int ITEM_PEDIDO = 1;
    public static final int ITEM_ENTREGAS = 2;
    public static final int ITEM_CAJA = 3;
    public static final int ITEM_CHEQUE = 4;
    public static final int ITEM_CLIENTES = 5;
    public static final int ITEM_FACTURAS_TICKETS = 6;
    public static final int ITEM_GASTO_SIN_FACTURA = 7;
    public static final int ITEM_MI_PERFIL = 8;

    /**
     * Two orientation codes, 0 and 1, carried under KEY_SCREEN_ORIENTATION and
     * KEY_SELECTED_ORIENTATION.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;

    /**
     * Each value is written width x height. The banner size 250x50 has a 5:1 ratio, unlike the
     * square sizes.
     */
    public static final String RESOLUTION_50 = "50x50";
    public static final String RESOLUTION_100 = "100x100";
    public static final String RESOLUTION_250 = "250x250";
    public static final String RESOLUTION_250_BANNER = "250x50";

    // KEYS Para Fragment
    public static final String KEY_CLASS_NAME = "KEY_CLASS_NAME";
    public static final String KEY_PRODUCT = "KEY_PRODUCT";
    public static final String KEY_CLIENTE = "KEY_CLIENTE";
    public static final String KEY_CLIENTE_OBJ = "KEY_CLIENTE_OBJ";
    public static final String KEY_COMPANY_FILTERED = "KEY_COMPANY_FILTERED";
    public static final String KEY_OPERACION_FILTERED = "KEY_OPERACION_FILTERED";
    public static final String KEY_UNTIL_AMOUNT_FILTERED = "KEY_UNTIL_AMOUNT_FILTERED";
    public static final String KEY_SINCE_AMOUNT_FILTERED = "KEY_SINCE_AMOUNT_FILTERED";
    public static final String KEY_LIBRADOR_FILTERED = "KEY_LIBRADOR_FILTERED";
    public static final String KEY_STATE_FILTERED = "KEY_STATE_FILTERED";
    public static final String KEY_UNTIL_DATE_FILTERED = "KEY_UNTIL_DATE_FILTERED";
    public static final String KEY_SINCE_DATE_FILTERED = "KEY_SINCE_DATE_FILTERED";
    /**
     * Each DESDE and HASTA pair names the start and end of one date range, and the two keys of a
     * pair are used together.
     */
    public static final String KEY_FECHA_CONFIRMADO_DESDE = "KEY_FECHA_CONFIRMADO_DESDE";
    public static final String KEY_FECHA_CONFIRMADO_HASTA = "KEY_FECHA_CONFIRMADO_HASTA";
    public static final String KEY_FECHA_ENTREGA_DESDE = "KEY_FECHA_ENTREGA_DESDE";
    public static final String KEY_FECHA_ENTREGA_HASTA = "KEY_FECHA_ENTREGA_HASTA";

    public static final String KEY_TIPO_COMPROBANTE_FILTERED = "KEY_TIPO_COMPROBANTE_FILTERED";
    public static final String KEY_TIPO_GASTO_FILTERED = "KEY_TIPO_GASTO_FILTERED";
    public static final String KEY_ORDER_BY_FILTERED = "KEY_ORDER_BY_FILTERED";
    public static final String KEY_CUIT_RAZON_SOCIAL_FILTERED = "KEY_CUIT_RAZON_SOCIAL_FILTERED";
    public static final String KEY_MOVEMENT_TYPE_FILTERED = "KEY_MOVEMENT_TYPE_FILTERED";
    public static final String KEY_SELLER_FILTERED = "KEY_SELLER_FILTERED";
    public static final String KEY_USER_FILTERED = "KEY_USER_FILTERED";
    public static final String KEY_PURCHASE = "KEY_PURCHASE";
    public static final String KEY_CLIENTS = "KEY_CLIENTS";
    public static final String KEY_RECEIPTS = "KEY_RECEIPTS";
    public static final String KEY_SELLERS = "KEY_SELLERS";
    public static final String KEY_USERS = "KEY_USERS";
    public static final String KEY_VENDEDOR = "KEY_VENDEDOR";
    public static final String KEY_BANKS = "KEY_BANKS";
    public static final String KEY_CHEQUE = "KEY_CHEQUE";
    public static final String KEY_REMITO = "KEY_REMITO";
    public static final String KEY_REMITO_JSON = "KEY_REMITO_JSON";
    public static final String KEY_CHEQUES = "KEY_CHEQUES";
    public static final String KEY_PENDING_PAYMENTS = "KEY_PENDING_PAYMENTS";
    public static final String KEY_CHEQUE_ID = "KEY_CHEQUE_ID";
    public static final String KEY_PAYMENT_COMPLETED = "KEY_PAYMENT_COMPLETED";
    public static final String KEY_PAYMENT_TYPE = "KEY_PAYMENT_TYPE";
    public static final String KEY_FILTER_RESULT = "KEY_FILTER_RESULT";
    public static final String KEY_INVOICE_DETAIL = "KEY_INVOICE_DETAIL";
    public static final String KEY_NO_INVOICE_DETAIL = "KEY_NO_INVOICE_DETAIL";
    /**
     * These five values drop the KEY_ prefix that their names carry, for example EDITED_RECEIPT.
     * Lookups must use the constant, not a string rebuilt from the name.
     */
    public static final String KEY_EDITED_RECEIPT = "EDITED_RECEIPT";
    public static final String KEY_NEW_RECEIPT = "NEW_RECEIPT";
    public static final String KEY_NEW_PRODUCT = "NEW_PRODUCT";
    public static final String KEY_DELETED_PRODUCT = "KEY_DELETED_PRODUCT";
    public static final String KEY_EMPTY_ACTION = "EMPTY_ACTION";
    public static final String KEY_SOLO_STOCK = "KEY_SOLO_STOCK";
    public static final String KEY_STOCK_GENERAL = "KEY_STOCK_GENERAL";
    public static final String KEY_EDITED_CLIENT_PRICE = "KEY_EDITED_CLIENT_PRICE";
    public static final String KEY_NEW_CLIENT_PRICE = "KEY_NEW_CLIENT_PRICE";
    public static final String KEY_DELETED_CLIENT_PRICE = "KEY_DELETED_CLIENT_PRICE";
    public static final String KEY_CLIENT_PRICE = "KEY_CLIENT_PRICE";
    public static final String KEY_PRICES = "KEY_PRICES";
    public static final String KEY_PRICES_GENERAL = "KEY_PRICES_GENERAL";
    public static final String KEY_CLIENT_PRICES = "KEY_CLIENT_PRICES";
    public static final String KEY_PRODUCT_READ_ONLY = "KEY_PRODUCT_READ_ONLY";
    public static final String KEY_WAS_EDITED = "KEY_WAS_EDITED";
    public static final String KEY_CLIENT_NAME = "KEY_CLIENT_NAME";
    public static final String KEY_PRICE = "KEY_PRICE";
    public static final String KEY_CODIGO_PRODUCTO = "KEY_CODIGO_PRODUCTO";
    public static final String KEY_CODIGO_UNICO = "KEY_CODIGO_UNICO";
    public static final String KEY_NOTES = "KEY_NOTES";
    public static final String KEY_ORDER_NOTES = "KEY_ORDER_NOTES";
    public static final String KEY_STOCK = "KEY_STOCK";
    public static final String KEY_CONFIG_PARAMETERS = "KEY_CONFIG_PARAMETERS";
    public static final String KEY_CONFIG_BOXES = "KEY_CONFIG_BOXES";
    public static final String KEY_TYPE_ORDER = "KEY_TYPE_ORDER";
    public static final String KEY_AMOUNT_DOLLARS = "KEY_AMOUNT_DOLLARS";
    public static final String KEY_PAYMENT = "KEY_PAYMENT";
    public static final String KEY_SCREEN_TITLE = "KEY_SCREEN_TITLE";
    public static final String KEY_CLIENT_STATUS_FILTERED = "KEY_CLIENT_STATUS_FILTERED";
    public static final String KEY_CLIENT_CUIT_FILTERED = "KEY_CLIENT_CUIT_FILTERED";
    public static final String KEY_CLIENT_TYPE_FILTERED = "KEY_CLIENT_TYPE_FILTERED";
    public static final String KEY_PERIOD_FILTERED = "KEY_PERIOD_FILTERED";
    public static final String KEY_BANK_FILTERED = "KEY_BANK_FILTERED";
    public static final String KEY_GASTO_CODIGO_FILTERED = "KEY_GASTO_CODIGO_FILTERED";
    public static final String KEY_ESTADO = "KEY_ESTADO";
    public static final String KEY_SERIE_FILTERED = "KEY_SERIE_FILTERED";
    public static final String KEY_MOVIMIENTO_ID = "KEY_MOVIMIENTO_ID";
    public static final String KEY_STOCK_DISPONIBLE = "KEY_STOCK_DISPONIBLE";
    public static final String KEY_STOCK_REAL = "KEY_STOCK_REAL";
    public static final String KEY_STOCK_RESERVADO = "KEY_STOCK_RESERVADO";
    public static final String KEY_CATEGORIE_FILTERED = "KEY_CATEGORIE_FILTERED";
    public static final String KEY_TENEDOR_FILTERED = "KEY_TENEDOR_FILTERED";
    public static final String KEY_CAJA_USUARIOS_PARAMETERS = "KEY_CAJA_USUARIOS_PARAMETERS";
    public static final String KEY_CASH_MOVEMENTS = "KEY_CASH_MOVEMENTS";
    public static final String KEY_ENTREGAS = "KEY_ENTREGAS";
    public static final String KEY_IMPORTS = "KEY_IMPORTS";
    /**
     * The value is ORDER, without the KEY_ prefix.
     */
    public static final String KEY_ORDER = "ORDER";

    //Keys Recibos
    public static final String KEY_NRO_COMRPOBANTE_FILTERED = "KEY_NRO_COMRPOBANTE_FILTERED";
    public static final String KEY_RECEIPT_NUMBER_FILTERED = "KEY_RECEIPT_NUMBER_FILTERED";
    public static final String KEY_NOTE_FILTERED = "KEY_NOTE_FILTERED";
    public static final String KEY_CURRENCY_FILTERED = "KEY_CURRENCY_FILTERED";

    //Keys Pedido
    public static final String KEY_CLIENT_TYPE_INACTIVE = "KEY_CLIENT_TYPE_INACTIVE";
    public static final String KEY_CLIENT_TYPE_ACTIVE = "KEY_CLIENT_TYPE_ACTIVE";
    public static final String KEY_CLIENT_NAME_FILTERED = "KEY_CLIENT_NAME_FILTERED";

    // Keys Cortinas
    public static final String KEY_CORTINAS = "cortinas";
    public static final String KEY_HERRAJES = "herrajes";


    //KEYS para IMagecache
    public static final String KEY_IMAGE_CACHE = "KEY_IMAGE_CACHE";
    /**
     * The image-cache keys' values equal their names.
     */
    public static final String KEY_IMAGE_POSITION = "KEY_IMAGE_POSITION";
    public static final String KEY_IMAGE_ID = "KEY_IMAGE_ID";
    public static final String KEY_ROTATE = "KEY_ROTATE";

    // Keys para cajausuarios
    public static final String KEY_PAYMENT_CHECK_CAMERA = "KEY_PAYMENT_CHECK_CAMERA";
    /**
     * GALERY is spelled the same in both the name and the value, so lookups with a differently
     * spelled string fail.
     */
    public static final String KEY_PAYMENT_CHECK_GALERY = "KEY_PAYMENT_CHECK_GALERY";
    public static final String KEY_PAYMENT_CHECK_PDF = "KEY_PAYMENT_CHECK_PDF";
    public static final String KEY_PAYMENT_CHECK_METHOD = "KEY_PAYMENT_CHECK_METHOD";
    public static final String KEY_PHOTO_METHOD = "KEY_PHOTO_METHOD";

    /**
     * The value is FILTER, without the KEY_ prefix.
     */
    public static final String KEY_FILTER = "FILTER";
    public static final String KEY_CASH_CURRENCY_PAYMENT = "KEY_CASH_CURRENCY_PAYMENT";



    /**
     * Differs from KEY_CASH_CURRENCY_PAYMENT. The two are separate keys with no shared prefix.
     */
    public static final String KEY_CURRENCY_CASH = "KEY_CURRENCY_CASH";

    // Keys Para los extras
    public static final String KEY_IMAGE_FROM_SCANNER = "IMAGE";
    public static final String KEY_PDF_URL = "KEY_PDF_URL";

    //Para el scanner
    public static final String KEY_CAM_SCANNER_FROM = "KEY_CAM_SCANNER_FROM";
    public static final String KEY_CAM_SCANNER_FROM_EDIT = "KEY_CAM_SCANNER_FROM_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_INVOICE_EDIT = "KEY_CAM_SCANNER_FROM_INVOICE_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_NEW = "KEY_CAM_SCANNER_FROM_NEW";
    public static final String KEY_CAM_SCANNER_FROM_NEW_PURCHASE = "KEY_CAM_SCANNER_FROM_NEW_PURCHASE";
    public static final String KEY_CAM_SCANNER_FROM_NEW_REMITO = "KEY_CAM_SCANNER_FROM_NEW_REMITO";
    public static final String KEY_CAM_SCANNER_FROM_PURCHASE_EDIT = "KEY_CAM_SCANNER_FROM_PURCHASE_EDIT";
    public static final String KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE = "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE";
    public static final String KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT = "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT";
    public static final String KEY_IMAGE_URL = "KEY_IMAGE_URL";
    /**
     * Used with the SCREEN_ORIENTATION_ codes 0 and 1 defined above.
     */
    public static final String KEY_SELECTED_ORIENTATION = "KEY_SELECTED_ORIENTATION";
    public static final String KEY_SCREEN_ORIENTATION = "KEY_SCREEN_ORIENTATION";
    public static final String KEY_CUIT = "KEY_CUIT";
    public static final String KEY_HTML = "KEY_HTML";
    public static final String KEY_PDF_URI = "KEY_PDF_URI";
    public static final String KEY_IMAGE_URIS = "KEY_IMAGE_URIS";
    public static final String KEY_FILE_URI = "KEY_FILE_URI";
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String KEY_ACTION_IMAGES = "KEY_ACTION_IMAGES";
    public static final String KEY_ACTION_PAYMENT = "KEY_ACTION_PAYMENT";
    public static final String KEY_ACTION_REMITO_DETALLE = "KEY_ACTION_REMITO_DETALLE";
    public static final String KEY_ACTION_DOCUMENT = "KEY_ACTION_DOCUMENT";
    public static final String KEY_PDF_MODE = "KEY_PDF_MODE";
    public static final String KEY_RECORD_COUNT = "KEY_RECORD_COUNT";
    public static final String KEY_LAST_CHANGE_PDF = "KEY_LAST_CHANGE_PDF";
    public static final String KEY_LAST_CONFIG = "KEY_LAST_CONFIG";
    public static final String KEY_NEW_ALERT = "KEY_NEW_ALERT";
    public static final String KEY_NEW_ALERT_COUNT = "KEY_NEW_ALERT_COUNT";
    public static final String KEY_NEW_MESSAGE_ALERT = "KEY_NEW_MESSAGE_ALERT";
    public static final String KEY_NEW_NOTIFICATION_ALERT = "KEY_NEW_NOTIFICATION_ALERT";
    public static final String KEY_ORDERS = "KEY_ORDERS";
    public static final String KEY_ORDER_JSON = "KEY_ORDER_JSON";
    public static final String KEY_ORDER_DETAIL = "KEY_ORDER_DETAIL";
    public static final String KEY_CLIENTS_FLAG = "KEY_CLIENTS_FLAG";
    public static final String KEY_CLIENTS_FLAG_BIG_SIZE = "KEY_CLIENTS_FLAG_BIG_SIZE";
    /**
     * The value is KEY_HASH_DEP, which differs from the constant's name. Stored data is keyed by
     * the value.
     */
    public static final String KEY_HASH = "KEY_HASH_DEP";
    public static final String KEY_CASH_ID = "KEY_CASH_ID";
    public static final String KEY_CASH_NAME = "KEY_CASH_NAME";
    public static final String KEY_LAST_DELIVERY_LIST = "KEY_LAST_DELIVERY_LIST";
    public static final String KEY_DELIVERY_LIST = "KEY_DELIVERY_LIST";
    public static final String KEY_TEMP_ORDER_ID = "KEY_TEMP_ORDER_ID";
    public static final String KEY_CONTACTO = "KEY_CONTACTO";
    public static final String KEY_CONTACTOS = "KEY_CONTACTOS";
    public static final String KEY_REMITOS = "KEY_REMITOS";
    public static final String KEY_ACTION_DELIVERY = "KEY_ACTION_DELIVERY";
    /**
     * KEY_AUTO_NEW_PURCHASE is a prefix of KEY_AUTO_NEW_PURCHASE_NO, so prefix checks cannot
     * separate them.
     */
    public static final String KEY_AUTO_NEW_CASH_PAYMENT = "KEY_AUTO_NEW_CASH_PAYMENT";
    public static final String KEY_AUTO_NEW_CHECK_PAYMENT = "KEY_AUTO_NEW_CHECK_PAYMENT";
    public static final String KEY_AUTO_NEW_PURCHASE = "KEY_AUTO_NEW_PURCHASE";
    public static final String KEY_AUTO_NEW_PURCHASE_NO = "KEY_AUTO_NEW_PURCHASE_NO";
    public static final String KEY_AUTO_EDIT_PURCHASE_NO_INVOICE = "KEY_AUTO_EDIT_PURCHASE_NO_INVOICE";
    public static final String KEY_TRANSPORT = "KEY_TRANSPORT";
    public static final String KEY_TRANSPORT_NEW = "KEY_TRANSPORT_NEW";
    public static final String KEY_TRANSPORT_EDITED = "KEY_TRANSPORT_EDITED";
    public static final String KEY_TRANSPORT_DELETED = "KEY_TRANSPORT_DELETED";
    public static final String KEY_TRANSPORTS = "KEY_TRANSPORTS";
    public static final String KEY_CLIENT_NOTES = "KEY_CLIENT_NOTES";
    public static final String KEY_RECEIPT = "KEY_RECEIPT";
    public static final String KEY_ORDER_IMAGES = "KEY_ORDER_IMAGES";
    public static final String KEY_ORDERS_TOTAL_COUNT = "KEY_ORDERS_TOTAL_COUNT";
    /**
     * The singular key is a prefix of the plural one. Compare with equals.
     */
    public static final String KEY_STOCK_MOVIMIENTOS= "KEY_STOCK_MOVIMIENTOS";
    public static final String KEY_STOCK_MOVIMIENTO = "KEY_STOCK_MOVIMIENTO";


    // Para la busqueda
    public static final String KEY_PEDIDO_DETALLE = "KEY_PEDIDO_DETALLE";
    public static final String KEY_TIPO_VENTA = "KEY_TIPO_VENTA";

    // KEY_ACCOUNT_TYPES
    public static final String KEY_ACCOUNT_TYPE = "KEY_ACCOUNT_TYPE";
    /**
     * Short account-type codes C1 to C3. They sit under the key KEY_ACCOUNT_TYPE, whose value is
     * much longer.
     */
    public static final String KEY_ACCOUNT_TYPE_C1 = "C1";
    public static final String KEY_ACCOUNT_TYPE_C2 = "C2";
    public static final String KEY_ACCOUNT_TYPE_C3 = "C3";
    public static final String KEY_ACCOUNT_TYPE_CC = "KEY_ACCOUNT_TYPE_CC";
    /**
     * The values SI and NO are words. SI equals the value of SI above, but NO here is not the NO
     * constant, whose value is "0".
     */
    public static final String KEY_ACCOUNT_TYPE_CC_SI = "SI";
    public static final String KEY_ACCOUNT_TYPE_CC_NO = "NO";

    //Para el parse el log json
    public static final String KEY_LAST_RELOGIN = "KEY_LAST_RELOGIN";
    /**
     * The three log-parse keys have values equal to their names.
     */
    public static final String KEY_LAST_JSON_ERROR = "KEY_LAST_JSON_ERROR";
    public static final String KEY_LAST_CAN_UPDATE = "KEY_LAST_CAN_UPDATE";
    

    // Valores
    public static final String PAYMENT_COMPLETED = "1";
    /**
     * PAYMENT_COMPLETED, PAYMENT_OK, PEDIDO_CONFIRMADO and PEDIDO_ENTREGADO all hold "1". A switch
     * cannot list two of them as cases, because that is a duplicate case label.
     * PEDIDO_NO_ENTREGADO equals NO.
     */
    public static final String PAYMENT_OK = "1";
    public static final String PEDIDO_CONFIRMADO = "1";
    public static final String PEDIDO_ENTREGADO = "1";
    public static final String PEDIDO_NO_ENTREGADO = "0";
    public static final String PAYMENT_CASH_DESCRIP = "Efectivo";
    /**
     * "Pago" is a prefix of "PagoCheque" and of PARAM_ORDER_PENDING_PAYMENT's "Pago Pendiente", so
     * only equals keeps the payment types apart.
     */
    public static final String PAYMENT_CASH_TYPE = "Pago";
    public static final String PAYMENT_CHECK_TYPE = "PagoCheque";
    public static final String PAYMENT_CHECK_DESCRIP = "Cheque";
    /**
     * The report names use underscores. RECIBO_PDF ends with one, so an id can be appended, as in
     * RECIBO_PDF + "12" giving recibo_12.
     */
    public static final String CHEQUES_RECHAZADOS_PDF = "cheques_rechazados_pdf";
    public static final String PEDIDO_PDF = "pedidos_pdf";
    public static final String RECIBOS_PDF = "recibos_pdf";
    public static final String RECIBO_PDF = "recibo_";

    /**
     * A display label for the no-cash-box choice, stored as text.
     */
    public static final String CASH_DEFAULT = "No Registrar en Caja";
    /**
     * DEPOSIT has the same value as PAYMENT_DEPOSIT_TYPE, so comparisons cannot tell which one was
     * meant.
     */
    public static final String DEPOSIT = "Deposito";
    public static final String DEPOSIT_BA = "Deposito BA";

    // Parametros para ScreenName
    public static final String KEY_SCREEN_TITLE_PENDING_ORDERS = "Pedidos a Entregar";
    /**
     * These titles contain the non-ASCII í, so the source file must be compiled with the encoding
     * it was saved in, or the text changes.
     */
    public static final String KEY_SCREEN_TITLE_30_DAYS = "Pedidos 30 días";
    public static final String KEY_SCREEN_TITLE_90_DAYS = "Pedidos 90 días";
    public static final String KEY_SCREEN_TITLE_PENDING_PAYMENTS = "Pedidos para Cobrar";
    /**
     * Four payment-type values: Transferencia, Deposito, Factura and SinFactura. They are compared
     * as exact strings.
     */
    public static final String PAYMENT_TRANSFERENCE_TYPE = "Transferencia";
    public static final String PAYMENT_DEPOSIT_TYPE = "Deposito";
    public static final String PAYMENT_INVOICE_TYPE = "Factura";
    public static final String PAYMENT_WITHOUT_INVOICE_TYPE = "SinFactura";
    public static final String PARAM_ORDER_PENDING_PAYMENT = "Pago Pendiente";

    // Tipo de entrega
    public static final String DELIVERY_ARMED_API = "Armado Pendiente";
    /**
     * Each _API label pairs by name with a short label below, for example DELIVERY_DEPOSIT_API
     * with DELIVERY_DEPOSIT, which is RETIRO.
     */
    public static final String DELIVERY_DEPOSIT_API = "Entrega en Deposito";
    public static final String DELIVERY_SHIPPING_API = "Entrega en Transporte";
    public static final String DELIVERY_DISTRIBUTION_API = "Entrega con Reparto";
    /**
     * DELIVERY_DELIVERY_API and DELIVERY_PENDING_API hold the same text but map by name to
     * different short labels, ENTREGA and PENDIENTES. So that text alone cannot pick the short
     * label.
     */
    public static final String DELIVERY_DELIVERY_API = "Entrega Pendiente";

    public static final String DELIVERY_ARMED = "ARMADO";
    public static final String DELIVERY_DEPOSIT = "RETIRO";
    /**
     * The trailing period is part of the value.
     */
    public static final String DELIVERY_SHIPPING = "TTE.";
    public static final String DELIVERY_DISTRIBUTION = "REPARTO";
    public static final String DELIVERY_DELIVERY = "ENTREGA";
    public static final String DELIVERY_PENDING_API = "Entrega Pendiente";
    public static final String DELIVERY_PENDING = "PENDIENTES";

    // Estados
    public static final String PARAM_ESTADO_VALUE = "Entrega Pendiente";

    // PArametros para pedidos
    public static final String PARAM_SOLO_TELAS = "solo_telas";
    public static final String PARAM_SOLO_HERRAJES = "solo_herrajes";
    public static final String PARAM_ESTADO = "estado";
    public static final String PARAM_LUGAR = "lugar";
    public static final String PARAM_LISTADO = "listado";
    public static final String PARAM_FECHA_ENTREGA_DESDE = "fecha_entrega_desde";
    public static final String PARAM_FECHA_ENTREGA_HASTA = "fecha_entrega_hasta";
    public static final String PARAM_TIPO_VENTA = "tipo_venta";
    public static final String PARAM_ENTREGA_DIFERENCIA = "entrega_diferencia";
    public static final String PARAM_FECHA_CONFIRMADO_DESDE = "fecha_confirmado_desde";
    public static final String PARAM_FECHA_CONFIRMADO_HASTA = "fecha_confirmado_hasta";
    /**
     * The DESDE and HASTA parameters bound ranges: dollars, amounts and collection dates.
     */
    public static final String PARAM_DOLARES_DESDE = "dolares_desde";
    public static final String PARAM_DOLARES_HASTA = "dolares_hasta";
    public static final String PARAM_TIPO_COMPROBANTE = "tipo_comprobante";
    public static final String PARAM_TENEDOR = "tenedor";
    public static final String PARAM_POSEEDOR = "poseedor";
    public static final String PARAM_MONTO_DESDE = "monto_desde";
    public static final String PARAM_MONTO_HASTA = "monto_hasta";
    public static final String PARAM_FECHA_COBRO_DESDE = "fecha_cobro_desde";
    public static final String PARAM_FECHA_COBRO_HASTA = "fecha_cobro_hasta";
    public static final String PARAM_BANCO = "banco";
    public static final String PARAM_SERIE = "serie";
    public static final String PARAM_TOTAL = "total";
    public static final String PARAM_DEVOLUCION = "devolucion";
    public static final String PARAM_DESCUENTO = "descuento";
    public static final String PARAM_NETO = "neto";
    public static final String PARAM_IVA = "iva";
    public static final String PARAM_NO_GRAVADO = "no_gravado";
    public static final String PARAM_IIBB = "iibb";
    /**
     * A second VAT field named iva2, separate from iva.
     */
    public static final String PARAM_IVA2 = "iva2";
    public static final String PARAM_DETALLE = "detalle";
    public static final String PARAM_FECHA_EMISION = "fecha_emision";
    public static final String PARAM_FECHA = "fecha";
    /**
     * Both listado_de_ parameters share a prefix, so they are told apart by their suffix.
     */
    public static final String PARAM_LISTADO_DE_CODIGO_UNICO = "listado_de_codigo_unico";
    public static final String PARAM_LISTADO_DE_CATEGORIA = "listado_de_categoria";
    public static final String PARAM_EMAILS = "emails";
    public static final String PARAM_MONEDA = "moneda";
    public static final String PARAM_EMAIL_DEBUG = "email_debug";


    // Variable para la Caja
    public static final String PARAM_FECHA_PAGO = "fecha_pago";
    /**
     * The same value, tipo, as PARAM_TIPO, so both constants fill the same field.
     */
    public static final String PARAM_TIPO_PAGO = "tipo";
    public static final String PARAM_CAJA_ID= "caja_id";
    public static final String PARAM_CAJA_DESTINO= "caja_destino";
    public static final String PARAM_CAJA_ORIGEN= "caja_origen";
    /**
     * The parameter name base64, with lower-case letters and digits.
     */
    public static final String PARAM_BASE_64= "base64";
    public static final String PARAM_NOMBRE= "nombre";
    public static final String PARAM_CODIGO_UNICO = "codigo_unico";
    public static final String PARAM_REMITO_ID= "remito_id";
    public static final String PARAM_GASTO_ID= "gasto_id";
    public static final String PARAM_COMPRA_ID= "compra_id";
    public static final String PARAM_GASTO_USUARIO= "gasto_usuario";
    public static final String PARAM_GASTO_TIPO= "gasto_tipo";
    public static final String PARAM_GASTO_PDF= "gasto_pdf";
    public static final String PARAM_COMPRA_PDF= "compra_pdf";
    public static final String PARAM_REMITO_PDF= "remito_pdf";
    public static final String PARAM_CHEQUES_MONTO = "cheques_monto";
    /**
     * The value is cheques_listado, spelled differently from the constant's name.
     */
    public static final String PARAM_CHEQUEST_LISTADO= "cheques_listado";
    public static final String PARAM_GASTO_CODIGO= "gasto_codigo";
    public static final String PARAM_NOTAS= "notas";
    public static final String PARAM_NOTA_ID= "nota_id";
    public static final String PARAM_REPRESENTANTE_NOMBRE= "representante_nombre";
    public static final String PARAM_REPRESENTANTE_DNI= "representante_dni";
    public static final String PARAM_CUIT= "cuit";
    public static final String PARAM_DIRECCION= "direccion";
    public static final String PARAM_RAZON_SOCIAL= "razon_social";
    public static final String PARAM_CATEGORIA = "categoria";


    // Tipo Chque
   public static final String PARAM_FOTO_CHEQUE_TIPO_FRENTE = "cheque_rechazado_frente";
   public static final String PARAM_FOTO_CHEQUE_TIPO_DORSO = "cheque_rechazado_dorso";
   public static final String PARAM_FOTO_CHEQUE_TIPO_RECH = "cheque_rechazado_banco";


    // Tipo de filtros
    public static final String FILTER_SELLER = "FILTER_SELLER";
    /**
     * Values equal their names.
     */
    public static final String FILTER_DELIVERY_TYPE = "FILTER_DELIVERY_TYPE";


    /**
     * Each of these ends with an underscore except PREFIX_PDF_KEY. PREFIX_PDF_PAYMENT_ + "15"
     * gives PREFIX_PDF_PAYMENT_15.
     */
    public static final String PREFIX_PDF_CHEQUEDETALLEANDEDIT = "PREFIX_PDF_CHEQUEDETALLEANDEDIT_";
    public static final String PREFIX_PDF_KEY = "PREFIX_PDF_KEY";
    public static final String PREFIX_PDF_REMITODETALLEANDEDIT = "PREFIX_PDF_REMITODETALLEANDEDIT_";
    public static final String PREFIX_PDF_INVOICEDETAILANDEDIT = "PREFIX_PDF_INVOICEDETAILANDEDIT_";
    public static final String PREFIX_PDF_NOINVOICEDETAILANDEDIT = "PREFIX_PDF_NOINVOICEDETAILANDEDIT_";
    public static final String PREFIX_PDF_PAYMENT = "PREFIX_PDF_PAYMENT_";
    public static final String PREFIX_PDF_PAGODETALLEANDEDIT = "PREFIX_PDF_PAGODETALLEANDEDIT_";
    /**
     * The underscore after EDIT keeps this value from being a prefix of the FRENTE, DORSO and
     * BANCO values, which continue with letters, so prefix matching stays distinct.
     */
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDIT = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDIT_";
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_";
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_";
    public static final String PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO = "PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_";
    public static final String PREFIX_PDF_FACTURADELPEDIDO = "PREFIX_PDF_FACTURADELPEDIDO_";
    /**
     * The value is PREFIX_PDF_RECIBODETALLE_, shorter than the name suggests.
     */
    public static final String PREFIX_PDF_RECIBODETALLEANDEDIT = "PREFIX_PDF_RECIBODETALLE_";

    /**
     * FECHA is upper case, while PARAM_FECHA is lower case, so the two do not compare equal.
     */
    public static final String DATE = "FECHA";

    /**
     * PARAM_HERRAJES equals KEY_HERRAJES.
     */
    public static final String PARAM_HERRAJES = "herrajes";
    public static final String PARAM_MUESTRAS = "muestras";
    public static final String PARAM_TELAS = "telas";
    public static final String PARAM_VERTICALES = "verticales";

    public static final String PARAM_KEY_USUARIO_ALTA = "usuario_alta";

    // Cheques
    public static final int ACTION_OPEN_PDF = 100;
    public static final int ACTION_OPEN_FILES = 101;

    // Valores por defecto de las entidades para Cheques/Transferencias
    public static final String DEFAULT_PUNTO_VENTA = "00000";
    public static final String DEFAULT_COMPROBANTE = "00000000";

    /**
     * AMOUNT_USD ends in a space for joining with a number. CURRENCY_USD and AMOUNT_AR do not.
     */
    public static final String AMOUNT_USD = "USD ";
    public static final String AMOUNT_AR = "ARS";
    public static final String OFFICE = "Oficina";
    /**
     * A string, not an int. Integer.parseInt(PAGED) gives 50.
     */
    public static final String PAGED = "50";
    /**
     * The value uses a comma as the decimal separator. Double.parseDouble rejects it, so it suits
     * display or a locale-aware parser.
     */
    public static final String DOLLAR_TO_DOLLAR_QUOTATION = "1,00";


    // Filtros
    public static final String KEY_PUNTO_VENTA_FILTERED = "KEY_PUNTO_VENTA_FILTERED";


    public static final String KEY_BANK = "KEY_BANK";
    public static final String KEY_FAST_PAYMENT = "KEY_FAST_PAYMENT";

    /**
     * An int limit of 1.
     */
    public static final int MAX_PICK_IMAGES = 1;


    //Request para cheque
    public static final int REQUEST_CHEQUE_DETALLE = 117;

    // Request para edicion y alta
    public static final int REQUEST_CAJA_DETALLE = 112;
    public static final int REQUEST_EDICION_PRODUCTO = 113;
    public static final int REQUEST_EDICION_RECIBO = 120;

    public static final int REQUEST_ALTA_RECIBO = 119;
    public static final int REQUEST_RECIBO_DETALLE = 118;

    // Constantes de Request para Contactos
    public static final int REQUEST_CONTACTO_DETALLE = 125;

    // Otros requests
    public static final int REQUEST_CODE = 99;
    public static final int REQUEST_PAYMENT = 102;
    public static final int REQUEST_REMITO = 103;
    public static final int REQUEST_PEDIDO_DETALLE = 104;
    public static final int REQUEST_QR_LOGIN = 111;
    public static final int REQUEST_SCAN_IMAGE = 137;

    // Requests de filtros
    public static final int REQUEST_FILTER = 109;
    /**
     * The filter codes are spread across the range rather than kept contiguous.
     */
    public static final int REQUEST_FILTER_CAJA = 110;
    public static final int REQUEST_FILTER_COMPRAS = 114;
    public static final int REQUEST_FILTER_GASTOS = 116;
    public static final int REQUEST_FILTER_RECIBO = 121;
    public static final int REQUEST_FILTER_CHEQUES = 127;
    public static final int REQUEST_FILTER_CLIENTE = 128;
    public static final int REQUEST_FILTER_REMITO = 134;

    public static final String PDF_FROM_PHOTO = "PDF_FROM_PHOTO";
    public static final String PDF_FROM_SYSTEM = "PDF_FROM_SYSTEM";
    /**
     * The names include parentheses, and the USD name has the non-ASCII ó, so the same
     * source-encoding rule as the screen titles applies.
     */
    public static final String CURRENCY_NAME_ARS = "(Pesos)";
    public static final String CURRENCY_ARS = "ARS";
    public static final String CURRENCY_NAME_USD = "(Dólares)";
    public static final String CURRENCY_USD = "USD";

    public final static String KEY_PEDIDO_ACTION = "KEY_PEDIDO_ACTION";


    public final static String KEY_PEDIDO_ID = "KEY_PEDIDO_ID";


    // Constantes  para requests de pedidos
    public final static int REQUEST_CLIENTE_PEDIDOS = 126;
    /**
     * 122 to 124 here and 126 above are consecutive except for 125, which is
     * REQUEST_CONTACTO_DETALLE.
     */
    public final static int REQUEST_CLENTE_PRECIOS = 124;
    public final static int REQUEST_CLENTE_PRECIO_EDICION  = 122;
    public final static int REQUEST_CLENTE_PRECIO_ALTA = 123;
        /**
         * The extra indentation has no effect. This is a class member like the others.
         */
        public final static int REQUEST_REMITO_DETALLE = 131;
    // Constantes Open PDF
    public static final int REQUEST_INVOICE_EDIT = 130;
    public static final int REQUEST_INVOICE_DETAIL = 115;
    public final static int REQUEST_REMITO_EDIT = 132;
    /**
     * 142 is the highest request code in the class.
     */
    public final static int REQUEST_NO_INVOICE_DETAIL = 142;
    public final static int REQUEST_NO_INVOICE_EDIT = 129;
    public final static int REQUEST_REMITOS_ALL = 133;
    // Constantes para nuevo cliente
    public static final int REQUEST_CLIENTE_TRANSPORTE_ALTA = 135;
    /**
     * 135 and 136 are consecutive with each other.
     */
    public static final int REQUEST_CLIENTE_TRANSPORTE_EDICION = 136;

    //Constantes para edicion
    public final static int REQUEST_EDICION_CHEQUE = 138;
    /**
     * 140 sits next to REQUEST_STOCK (141) and REQUEST_MANAGE_NOTES (139).
     */
    public final static int REQUEST_FULL_SCREEN_PDF_MEMORY = 140;

    public static final int REQUEST_STOCK = 141;
    //Tipos de precios
    public static final String COMERCIAL_TYPE = "COMERCIAL";

    /**
     * The value equals the name.
     */
    public static final String KEY_DATE_FROM = "KEY_DATE_FROM";

    //Manage notes
    public final static int REQUEST_MANAGE_NOTES = 139;


}
