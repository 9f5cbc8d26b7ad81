package com.norlezo.sostenscan.scanner.scan

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.norlezo.sostenscan.scanner.R
import com.norlezo.sostenscan.scanner.base.BaseActivity
import com.norlezo.sostenscan.scanner.crop.CropActivity
import java.io.File

/**
 * Takes the picture of the document with the device's back camera, or picks it from the gallery,
 * and hands it to CropActivity (as intent data, with ISFROMCAMERA). CropActivity's RESULT_OK
 * (IMAGE, BANK, SERIE, CUIT) goes back to the screen that opened the scanner; after any other
 * result this screen stays for another picture.
 */
@Suppress("DEPRECATION")
class ScanActivity : BaseActivity(), SurfaceHolder.Callback {

    private lateinit var surface: SurfaceView
    private var camera: Camera? = null
    private var surfaceReady = false
    private var shooting = false

    override fun provideContentViewId(): Int = R.layout.activity_scan

    override fun initPresenter() {}

    override fun prepare() {
        // Started without a caller waiting for its result, as CropActivity's cancel does: the
        // ScanActivity below, still waiting for its crop, takes the new picture instead.
        if (callingActivity == null) {
            finish()
            return
        }
        surface = findViewById(R.id.surface)
        surface.holder.addCallback(this)
        findViewById<View>(R.id.btnShoot).setOnClickListener { shoot() }
        findViewById<View>(R.id.btnGallery).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY)
        }
        if (!hasCameraPermission())
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
    }

    override fun onResume() {
        super.onResume()
        if (camera == null && hasCameraPermission()) openCamera()
    }

    override fun onPause() {
        super.onPause()
        camera?.release()
        camera = null
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Opens the first back camera, turned to the screen; its pictures are turned the same way. */
    private fun openCamera() {
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
        } ?: return
        val screen = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val degrees = (info.orientation - screen + 360) % 360
        camera = Camera.open(id).apply {
            setDisplayOrientation(degrees)
            parameters = parameters.apply { setRotation(degrees) }
        }
        if (surfaceReady) startPreview()
    }

    private fun startPreview() {
        camera?.apply {
            setPreviewDisplay(surface.holder)
            startPreview()
            shooting = false
        }
    }

    private fun shoot() {
        val cam = camera ?: return
        if (shooting) return
        shooting = true
        cam.takePicture(null, null, Camera.PictureCallback { data, _ ->
            val file = File(cacheDir, "scan.jpg")
            file.writeBytes(data)
            openCrop(Uri.fromFile(file), true)
        })
    }

    private fun openCrop(picture: Uri, fromCamera: Boolean) {
        val intent = Intent(this, CropActivity::class.java)
            .setData(picture)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra("ISFROMCAMERA", fromCamera)
        startActivityForResult(intent, REQUEST_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_GALLERY -> data?.data?.let { if (resultCode == RESULT_OK) openCrop(it, false) }
            REQUEST_CROP -> if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data)
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }

    companion object {
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_GALLERY = 2
        private const val REQUEST_CROP = 3
    }
}
