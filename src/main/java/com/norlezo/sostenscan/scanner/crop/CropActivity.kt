/*
 * Runs the crop screen, serving as the view proxy for a CropPresenter by handing it its buttons,
 * image views and paper rectangle, and wiring clicks to the presenter's crop, enhance and send
 * calls. The proxy callback setResult(Bitmap) receives a final image. It runs on-device text
 * recognition over a rotated copy of that image and pulls out a bank name, an 11-digit CUIT and an
 * 8-digit serial number with three separate regex passes. Each pass falls back to an empty string
 * on any exception. The image is saved to the media store and returned as a URI along with the
 * three strings, and then the activity finishes. The code-to-bank table is filled in prepare and
 * only read during the bank lookup.
 */
package com.norlezo.sostenscan.scanner.crop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import com.norlezo.sostenscan.scanner.R
import com.norlezo.sostenscan.scanner.base.BaseActivity
import com.norlezo.sostenscan.scanner.scan.ScanActivity
import com.norlezo.sostenscan.scanner.view.PaperRectangle
import java.io.ByteArrayOutputStream
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Pantalla de recorte y mejora de la imagen escaneada.
 *
 * Al entregar el resultado corre OCR ([TextRecognizer]) sobre la imagen
 * rotada para extraer banco, CUIT y número de serie, y los devuelve junto
 * con la imagen en el intent de respuesta (`IMAGE`, `BANK`, `SERIE`, `CUIT`).
 */
class CropActivity : BaseActivity(), ICropView.Proxy {

    /**
     * Created in initPresenter. The click listeners read it only when tapped, so it must be set
     * before any button is pressed or Kotlin throws an uninitialized lateinit access error.
     */
    private lateinit var mPresenter: CropPresenter

    /**
     * Maps five-character codes to bank names. It is empty until buildCodeBanks runs at the end of
     * prepare, and until then every bank lookup returns null and BANK stays empty.
     */
    private var mCodeBanksMap: HashMap<String, String> = hashMapOf()

    /**
     * Each view is looked up once on first use, which happens in prepare, and the same instance is
     * reused afterwards.
     */
    private val btnCrop by lazy { findViewById<Button>(R.id.btnCrop) }
    private val btnAccept by lazy { findViewById<Button>(R.id.btnAccept) }
    private val btnCancel by lazy { findViewById<Button>(R.id.btnCancel) }
    private val enhance by lazy { findViewById<View>(R.id.enhance) }
    private val proceed by lazy { findViewById<View>(R.id.proceed) }

    override fun prepare() {
        // Cropping hides the crop button and shows accept, so the user moves from adjusting the
        // rectangle to confirming the result.
        btnCrop.setOnClickListener {
            mPresenter.crop()
            btnCrop.visibility = View.GONE
            btnAccept.visibility = View.VISIBLE
        }
        enhance.setOnClickListener { mPresenter.enhance() }
        proceed.setOnClickListener { mPresenter.send() }

        // Accept and proceed both lead to the same send call.
        btnAccept.setOnClickListener { mPresenter.send() }
        // Cancel starts a fresh ScanActivity and finishes this one without setting a result, so
        // the caller receives none of the extras set in setResult.
        btnCancel.setOnClickListener {
            val intent = Intent(
                applicationContext,
                ScanActivity::class.java
            )
            startActivity(intent)
            finish()
        }

        buildCodeBanks();
    }

    override fun provideContentViewId(): Int = R.layout.activity_crop

    override fun initPresenter() {
        mPresenter = CropPresenter(this, this)
    }

    override fun getAcceptButton(): Button = btnAccept
    override fun getCancelButton(): Button = btnCancel
    override fun getCropButton(): Button = btnCrop

    /**
     * False when the launching intent did not set this extra.
     */
    override fun isFromCamera(): Boolean = intent.getBooleanExtra("ISFROMCAMERA", false)

    /**
     * Saves the bitmap to the device's media store under a title built from the current time.
     * Returns the resulting content URI, or Uri.EMPTY when insertImage gives back null.
     */
    fun imageUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        val path = MediaStore.Images.Media.insertImage(
            inContext.getContentResolver(),
            inImage,
            "IMAGE_" + System.currentTimeMillis(),
            null
        )

        return if (path != null) Uri.parse(path) else Uri.EMPTY
    }

    /**
     * Unlike the buttons, these views are looked up again on every call.
     */
    override fun getPaper(): ImageView {
        return findViewById(R.id.paper)
    }

    override fun getCroppedPaper(): ImageView {
        return findViewById(R.id.picture_cropped)
    }

    override fun getPaperRect(): PaperRectangle = findViewById(R.id.paper_rect)



    /**
     * Only the OCR copy is rotated by -90 degrees. The image stored and returned through IMAGE
     * keeps its original orientation.
     */
    override fun setResult(image: Bitmap) {

        val matrix = Matrix()
        matrix.postRotate(-90F)

        val ocrBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true)

        // The recognizer is released right after its single detect call, and only the returned
        // blocks are used after that.
        val recognizer = TextRecognizer.Builder(applicationContext).build()
        val frame: Frame = Frame.Builder().setBitmap(ocrBitmap).build()
        val textBlocks: SparseArray<TextBlock> = recognizer.detect(frame)
        recognizer.release()

        // All three fields start empty and stay empty when nothing matches, so the caller always
        // gets a string for each key.
        var numeroSerie: String = ""
        var cuitRecortado: String = ""
        var banco: String = ""

        try {
            var detectedText = ""

            // Create a string contains all text objects.
            for (i in 0 until textBlocks.size()) {
                // Blocks are appended with no separator. Digits that end one block and digits that
                // start the next therefore join into a single run, which can make a number longer
                // than the patterns below accept.
                val textBlock: TextBlock = textBlocks.get(textBlocks.keyAt(i))
                detectedText += textBlock.value
            }
            Log.e("ERROR", "OCR Detected Text: $detectedText")

            // Código de banco: los dígitos previos a un guión, prefijados con "00"
            try {
                var pattern: Pattern = Pattern.compile("[0-9]-")
                var matcher: Matcher = pattern.matcher(detectedText)
                // Each find continues after the previous match. The loop stops at the first
                // three-character group whose "00"-prefixed form is in the table.
                while (matcher.find())
                {
                    Log.e("Start index: ", matcher.start().toString())
                    Log.e(" End index: ", matcher.end().toString())
                    Log.e(" Found: ", matcher.group())

                    // Takes the two characters before the matched digit plus the digit, dropping
                    // the hyphen: for "285-" this yields "285". A match starting at index 0 or 1
                    // has no room for such a group and is skipped.
                    if (matcher.start() < 2) continue
                    var possibleSerieBank = detectedText.substring(matcher.start() - 2, matcher.end() - 1)
                    // Whitespace is stripped after slicing. A group like "8\n5" shrinks to two
                    // characters, becomes a four-character key and finds no bank.
                    possibleSerieBank = possibleSerieBank.replace("\n", "").replace("\r", "").replace(" ", "")

                    if(possibleSerieBank.isNotEmpty() && isNumeric(possibleSerieBank))
                    {
                        // For "285" the key is "00285", which maps to MACRO.
                        val bankName = bankNameForCode("00" + possibleSerieBank)
                        if(bankName != null)
                        {
                            banco =  bankName;
                            break
                        }
                    }
                }
            }
            catch (e: Exception)
            {
                banco = ""
            }




            // CUIT: corrige confusiones típicas del OCR entre letras y dígitos
            try {
                // The dot does not cross line breaks and the star is greedy. The match therefore
                // runs from CUI to the last space followed by eleven word characters on that same
                // line.
                var pattern: Pattern = Pattern.compile("CUI.* [a-zA-Z_0-9]{11}")
                var matcher: Matcher = pattern.matcher(detectedText)
                if (matcher.find())
                {
                    Log.e("Start index: ", matcher.start().toString())
                    Log.e(" End index: ", matcher.end().toString())
                    Log.e(" Found: ", matcher.group())

                    var possibleCUIT = detectedText.substring(matcher.start(), matcher.end())
                    possibleCUIT = possibleCUIT.toUpperCase()
                    possibleCUIT = possibleCUIT.replace("\n", "").replace("\r", "").replace(" ", "")
                    // Letters that OCR often confuses with digits are mapped to digits before
                    // every non-digit is dropped.
                    possibleCUIT = possibleCUIT.replace("B", "6").replace("?", "7").replace("D", "0").replace("O", "0")
                        .replace("S", "5").replace("E", "3").replace("L", "6").replace("&", "6")
                    possibleCUIT = possibleCUIT.filter { it.isDigit() }
                    // Worked example: "CUIL 20123456789" becomes "CUIL20123456789" and the L turns
                    // into 6. Filtering then gives "620123456789", twelve digits, and this branch
                    // drops the leading 6 to leave "20123456789".
                    if(possibleCUIT.startsWith("6"))
                    {
                        if(possibleCUIT.length > 11)
                        {
                            possibleCUIT = possibleCUIT.substring(1)
                        }
                    }
                    // Fewer than eleven digits leaves CUIT empty. More than eleven keeps only the
                    // first eleven.
                    if(possibleCUIT.length >= 11)
                    {
                        if(possibleCUIT.isNotEmpty() && isNumeric(possibleCUIT))
                        {
                            cuitRecortado = possibleCUIT.take(11)
                        }
                    }

                }
            }
            catch (e: Exception)
            {
                cuitRecortado = ""
            }



            // Número de serie: primera secuencia de 8 dígitos
            try {
                // This takes the first run of exactly eight digits anywhere in the text, so part
                // of a CUIT or a longer number does not qualify. A run of nine or more is skipped.
                var pattern: Pattern = Pattern.compile("(?<![0-9])[0-9]{8}(?![0-9])")
                var matcher: Matcher = pattern.matcher(detectedText)
                while (matcher.find())
                {
                    Log.e("Start index: ", matcher.start().toString())
                    Log.e(" End index: ", matcher.end().toString())
                    Log.e(" Found: ", matcher.group())

                    var possibleSerie = detectedText.substring(matcher.start(), matcher.end())
                    possibleSerie = possibleSerie.replace("\n", "").replace("\r", "").replace(" ", "")

                    if(possibleSerie.isNotEmpty() && isNumeric(possibleSerie))
                    {
                        // The lookarounds already ensure exactly eight digits, so the first match
                        // is the one kept.
                        numeroSerie = possibleSerie
                        break
                    }
                }
            }
            catch (e: Exception)
            {
                numeroSerie = ""
            }
        }
        catch (e: Exception)
        {  }

        // The caller receives IMAGE as a URI and BANK, SERIE and CUIT as strings, with each string
        // empty when its field was not found.
        val Resultado = Intent()
        Resultado.putExtra("IMAGE", imageUri(applicationContext, image))
        Resultado.putExtra("BANK", banco)
        Resultado.putExtra("SERIE", numeroSerie)
        Resultado.putExtra("CUIT", cuitRecortado)
        // This two-argument call is Activity's own setResult, not the Bitmap overload this method
        // overrides.
        setResult(Activity.RESULT_OK, Resultado)
        finish()
    }

    /**
     * Returns true when the whole string parses as a Double. A NumberFormatException leaves the
     * result false.
     */
    fun isNumeric(str: String): Boolean {
        var numeric = false
        try {
            str.toDouble()
            numeric = true
        } catch (e: NumberFormatException) {
        }
        return numeric
    }



    /** Nombre del banco para el código dado, o null si no es un código conocido. */
    private fun bankNameForCode( code: String ): String? {
        // Also returns null for every code when called before buildCodeBanks has filled the table.
        return mCodeBanksMap[ code ]
    }

    /**
     * Each call replaces the table with a new map, so repeated calls do not pile up entries. The
     * keys are the five-character strings that bankNameForCode receives.
     */
    private fun buildCodeBanks( ) {
        mCodeBanksMap = hashMapOf ();
        mCodeBanksMap[ "00007" ] = "GALICIA"
        mCodeBanksMap[ "00011" ] = "NACION"
        mCodeBanksMap[ "00014" ] = "PROVINCIA"
        mCodeBanksMap[ "00015" ] = "BANK OF CHINA"
        mCodeBanksMap[ "00016" ] = "CITIBANK"
        mCodeBanksMap[ "00017" ] = "BBVA"
        mCodeBanksMap[ "00018" ] = "MUFG"
        mCodeBanksMap[ "00020" ] = "CORDOBA"
        mCodeBanksMap[ "00027" ] = "SUPERVIELLE"
        mCodeBanksMap[ "00029" ] = "CIUDAD"
        mCodeBanksMap[ "00034" ] = "PATAGONIA"
        mCodeBanksMap[ "00044" ] = "HIPOTECARIO"
        mCodeBanksMap[ "00045" ] = "SAN JUAN"
        mCodeBanksMap[ "00060" ] = "TUCUMAN"
        mCodeBanksMap[ "00065" ] = "ROSARIO"
        mCodeBanksMap[ "00072" ] = "SANTANDER"
        mCodeBanksMap[ "00083" ] = "CHUBUT"
        mCodeBanksMap[ "00086" ] = "SANTA CRUZ"
        mCodeBanksMap[ "00093" ] = "LA PAMPA"
        mCodeBanksMap[ "00094" ] = "CORRIENTES"
        mCodeBanksMap[ "00097" ] = "NEUQUÉN"
        mCodeBanksMap[ "00143" ] = "BRUBANK"
        mCodeBanksMap[ "00147" ] = "INTERFINANZAS"
        mCodeBanksMap[ "00150" ] = "HSBC"
        mCodeBanksMap[ "00165" ] = "JPMORGAN"
        mCodeBanksMap[ "00191" ] = "CREDICOOP"
        mCodeBanksMap[ "00198" ] = "VALORES"
        mCodeBanksMap[ "00247" ] = "ROELA"
        mCodeBanksMap[ "00254" ] = "MARIVA"
        mCodeBanksMap[ "00259" ] = "ITAU"
        mCodeBanksMap[ "00262" ] = "BANK OF AMERICA"
        mCodeBanksMap[ "00266" ] = "BNP"
        mCodeBanksMap[ "00268" ] = "TIERRA DEL FUEGO"
        mCodeBanksMap[ "00269" ] = "URUGUAY"
        mCodeBanksMap[ "00277" ] = "SAENZ"
        mCodeBanksMap[ "00281" ] = "MERIDIAN"
        mCodeBanksMap[ "00285" ] = "MACRO"
        mCodeBanksMap[ "00299" ] = "COMAFI"
        mCodeBanksMap[ "00300" ] = "INVERSION"
        mCodeBanksMap[ "00301" ] = "PIANO"
        mCodeBanksMap[ "00305" ] = "JULIO SOCIEDAD ANONIMA"
        mCodeBanksMap[ "00309" ] = "RIOJA SOCIEDAD ANONIMA UNIPERSONAL"
        mCodeBanksMap[ "00310" ] = "DEL SOL"
        mCodeBanksMap[ "00311" ] = "DEL CHACO"
        mCodeBanksMap[ "00312" ] = "VOII"
        mCodeBanksMap[ "00315" ] = "FORMOSA"
        mCodeBanksMap[ "00319" ] = "CMF"
        mCodeBanksMap[ "00321" ] = "SANTIAGO DEL ESTERO"
        mCodeBanksMap[ "00322" ] = "INDUSTRIAL"
        mCodeBanksMap[ "00330" ] = "SANTA FE"
        mCodeBanksMap[ "00331" ] = "CETELEM"
        mCodeBanksMap[ "00332" ] = "SERVICIOS FINANCIEROS"
        mCodeBanksMap[ "00336" ] = "BRADESCO"
        mCodeBanksMap[ "00338" ] = "SERVICIOS Y TRANSACCIONES"
        mCodeBanksMap[ "00339" ] = "RCI BANQUE"
        mCodeBanksMap[ "00340" ] = "BACS"
        mCodeBanksMap[ "00341" ] = "MASVENTAS"
        mCodeBanksMap[ "00384" ] = "WILOBANK"
        mCodeBanksMap[ "00386" ] = "ENTRE RÍOS"
        mCodeBanksMap[ "00389" ] = "COLUMBIA"
        mCodeBanksMap[ "00426" ] = "BICA"
        mCodeBanksMap[ "00431" ] = "COINAG"
        mCodeBanksMap[ "00432" ] = "BANCO DE COMERCIO"
        mCodeBanksMap[ "44059" ] = "FORD CREDIT"
        mCodeBanksMap[ "44077" ] = "COMPAÑIA FINANCIERA ARGENTINA"
        mCodeBanksMap[ "44088" ] = "VOLKSWAGEN"
        mCodeBanksMap[ "44090" ] = "CORDIAL"
        mCodeBanksMap[ "44092" ] = "FCA"
        mCodeBanksMap[ "44093" ] = "GPAT"
        mCodeBanksMap[ "44094" ] = "BENZ"
        mCodeBanksMap[ "44095" ] = "ROMBO"
        mCodeBanksMap[ "44096" ] = "JOHN DEERE"
        mCodeBanksMap[ "44098" ] = "PSA FINANCE"
        mCodeBanksMap[ "44099" ] = "TOYOTA"
        mCodeBanksMap[ "44100" ] = "FINANDINO"
        mCodeBanksMap[ "45056" ] = "MONTEMAR"
        mCodeBanksMap[ "45072" ] = "TRANSATLANTICA"
        mCodeBanksMap[ "65203" ] = "CAJA DE CREDITO"
    }

}
