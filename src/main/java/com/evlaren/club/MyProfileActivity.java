/*
 * Shows and edits the signed-in user's profile. On creation it binds the views, reads the stored
 * user id and asks the server for the profile; the JSON reply fills the text fields, a four-slot
 * photo grid and a circular profile picture. Editing flips view groups between display and edit
 * modes, and confirming posts the new values through one shared OkHttp client whose callbacks hop
 * back to the UI thread to show the result. Every authenticated request carries the user id, the
 * Firebase instance token, a timestamp and a SHA-1 signature of those values. Photo picking goes
 * through permission checks and camera or gallery intents, whose results come back to
 * onActivityResult under request codes 1 to 4. A deactivation, or a 204 reply to the profile
 * fetch, clears stored credentials, re-registers the device and opens the splash screen.
 */
package com.evlaren.club;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends Activity{

	ScrollView scrollViewMain;
	ImageView profileImageIV;
	/**
	 * "#-#noImage" is the marker for "no picture chosen". editProfile compares against this exact
	 * string to decide whether to attach a file part. profileInitialpath keeps the server URL
	 * loaded at start, so cancelEditProfile can restore the picture after an unsaved pick.
	 */
	String userID, imagePath = "#-#noImage", imageProfilePath = "#-#noImage", profileInitialpath = "#-#noImage";
    TextView nameTV, deleteText, agentIdTV, ageValue, nameText, ageText, genderText, interestedText,genderValue, interestedValue,descriptionTV;
    Button deleteImage, confirmDescription, cancelDescription;

    ImageView statusIV , editIcon, imageView, editDescriptionIcon;
    ProgressBar imageLoader, deleteBar;
    /**
     * Set to true when the photo flow starts from a grid slot and to false when it starts from the
     * profile picture. onRequestPermissionsResult reads it to resume the matching dialog or camera
     * intent once the user answers a permission prompt.
     */
    boolean gridImage;

    EditText nameET,ageET , codeET, descriptionET;

    LinearLayout editProfileButton, editDescLinear, linearAge , linearName, linearGender, linearInterested,
            linearBasic, linearCode;

    RadioGroup genderRadio;

    RadioButton maleGR, femaleGR;
    CheckBox interestedMale, interestedFemale;

    FrameLayout loader, editLoader, descEditLoader;
    
    /**
     * One formatter serves both the "date" header and the signature input. Each request formats
     * the same Calendar instant twice, so the two values match. Locale.US keeps the digits ASCII
     * whatever the device language is.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * A single client shared by every request in the activity. It has 200-second connect, read and
     * write timeouts and does not retry on connection failure, so a dropped connection reaches
     * onFailure once. The BASIC logging interceptor logs request and response lines only.
     */
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS).readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).retryOnConnectionFailure(false).addInterceptor(logging).build();

    private GridView gridView; 
    private GridViewAdapter gridAdapter;
    /**
     * Backing list for the grid adapter. setProfileInfo appends four entries, one per photo slot,
     * and nothing in this class clears the list before that.
     */
    ArrayList<ImageItem> imageItems = new ArrayList<>(); 
    /**
     * The grid entry last tapped. editPicture's response writes the returned URL into its title,
     * so the field must point at the tapped cell before an upload starts.
     */
    ImageItem item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; Android throws if a window
        // feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_profile);
        scrollViewMain = (ScrollView) findViewById(R.id.scrollViewMain);
        scrollViewMain.scrollTo(0, 0);

        // When no id has been stored yet, the "#noUserId#" default is what goes into the userid
        // header and the signature.
        userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");

        loader = (FrameLayout) findViewById(R.id.loadingPanel);
        editLoader = (FrameLayout) findViewById(R.id.editLoadingPanel);
        descEditLoader = (FrameLayout) findViewById(R.id.descLoadingPanel);
        loader.setVisibility(View.VISIBLE);
        agentIdTV = (TextView) findViewById(R.id.agent_id);
        nameTV = (TextView) findViewById(R.id.name);
        nameText = (TextView) findViewById(R.id.nameText);
        ageText = (TextView) findViewById(R.id.age);
        genderText = (TextView) findViewById(R.id.gender);
        interestedText = (TextView) findViewById(R.id.interested);

        nameET = (EditText) findViewById(R.id.editName);
        ageET = (EditText) findViewById(R.id.editAge);
        ageValue = (TextView)findViewById(R.id.ageValue);
        deleteText = (TextView)findViewById(R.id.deleteAccounttext);
        deleteBar = (ProgressBar)findViewById(R.id.deleteBar);

        genderValue = (TextView)findViewById(R.id.genderValue);
        genderRadio = (RadioGroup)findViewById(R.id.radiogender);
        maleGR = (RadioButton)findViewById(R.id.radiogenderMale);
        femaleGR = (RadioButton)findViewById(R.id.radiogenderFemale);

        interestedValue = (TextView)findViewById(R.id.interestedValue);
        interestedMale = (CheckBox)findViewById(R.id.checkintmale);
        interestedFemale = (CheckBox)findViewById(R.id.checkintfemale);

        editProfileButton = (LinearLayout)findViewById(R.id.linearbuttonprofilerdit);

        linearAge = (LinearLayout)findViewById(R.id.linearAge);
        linearName = (LinearLayout)findViewById(R.id.linearName);
        linearGender = (LinearLayout)findViewById(R.id.linearGender);
        linearInterested = (LinearLayout)findViewById(R.id.linearInterested);
        linearBasic = (LinearLayout)findViewById(R.id.linearBasic);
        linearCode = (LinearLayout)findViewById(R.id.linearCode);

        codeET = (EditText)findViewById(R.id.editCode);

        descriptionTV = (TextView)findViewById(R.id.description_text);
        descriptionTV.setMovementMethod(new ScrollingMovementMethod());

        descriptionET = (EditText)findViewById(R.id.editDescription);
 
        editDescriptionIcon = (ImageView)findViewById(R.id.edit_icon_aboutme);

        confirmDescription = (Button)findViewById(R.id.btnConfirmDescription);
        cancelDescription = (Button)findViewById(R.id.btnCancelEditDescriptionProfile);

        editDescLinear = (LinearLayout)findViewById(R.id.lineareditdescription);

        statusIV = (ImageView)findViewById(R.id.online_icon);
        editIcon = (ImageView)findViewById(R.id.edit_icon);
        profileImageIV = (ImageView)findViewById(R.id.profileImage);
        // Disabled until editBasicInfo enables it, so a tap on the picture only reacts while the
        // basic-info editor is open. successEditProfile and cancelEditProfile disable it again.
        profileImageIV.setEnabled(false);

        // userProfile only enqueues the request and returns. The reply arrives on an OkHttp worker
        // thread and is applied through setProfileInfo on the UI thread. Both checked exceptions
        // can only come from building the SHA-1 signature.
        try {
        	    userProfile();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        // The grid is bound after the request is enqueued. The reply is posted to the main
        // thread's queue, which cannot run before onCreate returns, so gridView is set by the time
        // setProfileInfo uses it.
        gridView = (GridView) findViewById(R.id.gridView); 
    }

    public void displayToast(String message) {
        Toast.makeText(MyProfileActivity.this,message,Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Appends four entries, each holding the avatar drawable and a title from "Image#0" to
     * "Image#3", to the shared list and returns that same list.
     */
    private ArrayList<ImageItem> getData() { 
        for (int i = 0; i < 4; i++) { 
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.pro_pic_avatar); 
            imageItems.add(new ImageItem(bitmap, "Image#" + i)); 
        } 
        return imageItems; 
    } 
	
    /**
     * Walks two levels up from the tapped button to find the cell's RelativeLayout and its
     * progressBar. A different view hierarchy makes the cast throw ClassCastException. The spinner
     * stays on imageLoader, and the network overload's callback hides it.
     */
    public void deletePicture(String photoname,View view) throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	ViewGroup viewLayout = (ViewGroup) view.getParent();
    	RelativeLayout parentRel =(RelativeLayout)viewLayout.getParent();
    	imageLoader =(ProgressBar) parentRel.findViewById(R.id.progressBar);
    	imageLoader.setVisibility(View.VISIBLE);
    	deletePicture(photoname);
    }
    /**
     * Expects the keys Photo1 to Photo4, UserId, NickName, Age, ProfilePicture, Description,
     * OnlineStatus, Gender and InterestedIN. A missing key throws JSONException partway through;
     * the caller catches it, and the loading panel stays up because it is hidden only on the last
     * line.
     */
    public void setProfileInfo(JSONObject res) throws JSONException {
    	
    	
    	  // One decoded avatar bitmap is shared by all four grid entries. Only the titles differ:
    	  // each holds either the photo URL from the server or the literal "avatar".
    	  Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pro_pic_avatar);

          //Create item array
          
    	if(!res.getString("Photo1").equals("")){
    	    imageItems.add(new ImageItem(bitmap,res.getString("Photo1")));	
    	}else{
    	    imageItems.add(new ImageItem(bitmap,"avatar"));
    	}
    	if(!res.getString("Photo2").equals("")){
    	    imageItems.add(new ImageItem(bitmap,res.getString("Photo2")));	
    	}else{
    	    imageItems.add(new ImageItem(bitmap,"avatar"));
    	}		
    	if(!res.getString("Photo3").equals("")){
        	imageItems.add(new ImageItem(bitmap,res.getString("Photo3")));	
        }else{
        	imageItems.add(new ImageItem(bitmap,"avatar"));
        }	
    	if(!res.getString("Photo4").equals("")){
        	imageItems.add(new ImageItem(bitmap,res.getString("Photo4")));	
        }else{
        	imageItems.add(new ImageItem(bitmap,"avatar"));
        }

     
         
           gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, imageItems); 
           // Stores the tapped entry and the cell's image, spinner and delete views in fields.
           // onActivityResult and editPicture use them later to update that same cell after the
           // picker returns.
           gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			item = (ImageItem) parent
					.getItemAtPosition(position);

			 imageView = (ImageView)view.findViewById(R.id.image_item);  
             imageLoader =(ProgressBar) view.findViewById(R.id.progressBar);
             deleteImage =(Button) view.findViewById(R.id.delete_image_item);
             
             Log.e("applog-------","the title of the item is------"+item.getTitle());
             
             // A title other than "avatar" is a photo URL and is passed to DetailsActivity as the
             // "image" extra. An "avatar" slot starts the grid photo flow through selectImage().
             if(!item.getTitle().equals("avatar")){
             	Intent intent = new Intent(MyProfileActivity.this, DetailsActivity.class);
         		intent.putExtra("image",item.getTitle());
         		startActivity(intent);
             }else{
             	Log.e("applog-------","the title of the item is------hereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
         		selectImage();
         	}
			
		}
	});
         
           gridView.setAdapter(gridAdapter);
    	
 
        
        agentIdTV.setText(res.getString("UserId"));
        nameTV.setText(res.getString("NickName"));
        // Age is shown as text, and a server value of 0 is blanked. For example, Age 0 gives "0",
        // which the next check clears to an empty string, while 25 stays "25".
        ageValue.setText(Integer.toString(res.getInt("Age")));
        if(ageValue.getText().toString().equals("0"))
            ageValue.setText("");
        
        // A non-empty ProfilePicture URL is saved to profileInitialpath for later restore. It is
        // then loaded with Glide, center-cropped, and wrapped in a circular RoundedBitmapDrawable.
        // An empty value shows the bundled default picture.
        if(!res.getString("ProfilePicture").equals("")){
            profileInitialpath = res.getString("ProfilePicture");
            Glide.with(profileImageIV.getContext())
                .asBitmap()
                .apply(new RequestOptions().centerCrop())
                .load(res.getString("ProfilePicture"))
                .into(new BitmapImageViewTarget(profileImageIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(profileImageIV.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImageIV.setImageDrawable(circularBitmapDrawable);
                    }
                });
        } else
            profileImageIV.setImageResource(R.drawable.pro_pic);
            
        // org.json's getString returns the text "null" for a JSON null value, so a null
        // description is detected by comparing with that string and shown as empty.
        if(res.getString("Description").equals("null")){
        	Log.e("applog--","description nullllll ");
            descriptionTV.setText("");
        }else{
        	Log.e("applog--","descriptionnot nullllll ");
            descriptionTV.setText(res.getString("Description"));
        }
        // The online icon is shown only for status 1. Other values leave whatever visibility the
        // layout gave it.
        if (Integer.toString(res.getInt("OnlineStatus")).equals("1"))
            statusIV.setVisibility(View.VISIBLE);
        // Gender 1 is shown as male and any other number as female. confirmEditProfile uses the
        // same coding, sending "1" or "2".
        if (Integer.toString(res.getInt("Gender")).equals("1"))
            genderValue.setText(getResources().getString(R.string.male));
        else
            genderValue.setText(getResources().getString(R.string.female));

        // InterestedIN 1 maps to male, 2 to female, and any other value to both. This matches the
        // "1", "2" and "3" that confirmEditProfile sends.
        if (Integer.toString(res.getInt("InterestedIN")).equals("1"))
            interestedValue.setText(getResources().getString(R.string.malegender));
        else if (Integer.toString(res.getInt("InterestedIN")).equals("2"))
            interestedValue.setText(getResources().getString(R.string.femalegender));
        else
            interestedValue.setText(getResources().getString(R.string.both));

        loader.setVisibility(View.GONE);

    }
    
    /**
     * Entry point of the grid photo flow. gridImage is set before the permission check so that, if
     * a prompt is shown, the permission callback reopens the grid dialog rather than the profile
     * one.
     */
    public void selectImage(){
        gridImage = true;
        if (isStoragePermissionGranted()){
            openGridCameraDialog();}
    }
    
    /**
     * Profile-picture chooser: "take photo" leads to request code 3 and "gallery" to code 4. The
     * tapped option is identified by comparing its label with the same string resources used to
     * build the array.
     */
    public void openCameraDialog(){
    	final CharSequence[] options = {getResources().getString(R.string.takephoto),
    			getResources().getString(R.string.choosegallery),getResources().getString(R.string.cancel)};

    	AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);

    	builder.setTitle(getResources().getString(R.string.addphoto));

    	builder.setItems(options, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int item) {
    	        // When camera permission is missing, the check itself starts the prompt and
    	        // returns false. The camera is then launched from onRequestPermissionsResult (code
    	        // 8) if the user grants it.
    	        if (options[item].equals(getResources().getString(R.string.takephoto))) {
    	        	 if (isCameraPermissionGranted()){
    	        	dispatchTakePictureIntent();
    	        	 }
    	        }
    	        else if (options[item].equals(getResources().getString(R.string.choosegallery))) {

    	        	Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    	        	i.setType("image/*");
    	        	
    	        	// Single selection only; onActivityResult reads the one picked image from
    	        	// data.getData().
    	        	i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); 
	            	   
    				Intent chooser = Intent.createChooser(i,  getResources().getString(R.string.selectimage));
    				startActivityForResult(chooser,4);

    	        }
    	        else if (options[item].equals(getResources().getString(R.string.cancel))) {
    	            dialog.dismiss();
    	        }
    	    }
    	});
    	builder.show();
    }
    
    /**
     * Grid-slot chooser, the same as openCameraDialog but with request code 1 for the camera and 2
     * for the gallery. onActivityResult routes these to an immediate upload instead of a preview.
     */
    public void openGridCameraDialog(){
    	final CharSequence[] options = {getResources().getString(R.string.takephoto),getResources().getString(R.string.choosegallery),getResources().getString(R.string.cancel)};

    	AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);

    	builder.setTitle(getResources().getString(R.string.addphoto));

    	builder.setItems(options, new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int item) {
    	        if (options[item].equals(getResources().getString(R.string.takephoto))) {
    	        	 if (isCameraPermissionGranted()){
    	        	dispatchGridTakePictureIntent();
    	        	 }
    	        }
    	        else if (options[item].equals(getResources().getString(R.string.choosegallery))) {

    	        	Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    	        	i.setType("image/*");
    	        	
    	        	i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false); 
	            	   
    				Intent chooser = Intent.createChooser(i,  getResources().getString(R.string.selectimage));
    				startActivityForResult(chooser,2);

    	        }
    	        else if (options[item].equals(getResources().getString(R.string.cancel))) {
    	            dialog.dismiss();
    	        }
    	    }
    	});
    	builder.show();
    }
    
    /**
     * On API 23 and above this checks the runtime grant. If camera permission is missing, it
     * requests it with code 8 and returns false, so the caller stops and
     * onRequestPermissionsResult continues the flow. Below API 23 permissions are granted at
     * install time.
     */
    public  boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("applog--","Permission is granted");
                return true;
            } else {

                Log.e("applog--","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 8);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.e("applog--","Permission is granted");
            return true;
        }
    }
    
    /**
     * Same pattern as the camera check, but for WRITE_EXTERNAL_STORAGE with request code 7. The
     * code-7 callback reopens the chooser dialog chosen by gridImage.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("applog--","Permission is granted");
                return true;
            } else {

                Log.e("applog--","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.e("applog--","Permission is granted");
            return true;
        }
    }
    
    /**
     * Click handler for the profile-picture flow. It clears gridImage so that a permission
     * callback resumes openCameraDialog rather than the grid dialog.
     */
    public void selectImage(View view){
        gridImage = false;
        if (isStoragePermissionGranted())
            openCameraDialog();
    }

    /**
     * resolveActivity returns null when no camera app can handle the intent, and then nothing
     * happens. With no EXTRA_OUTPUT set, the camera returns only a small thumbnail Bitmap in the
     * "data" extra.
     */
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 3);
        }
    }
    
    public void dispatchGridTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1);
        }
    }
    
    /**
     * Routes picker results. Codes 1 and 2 (grid) upload at once through editPicture and update
     * the tapped cell. Codes 3 and 4 (profile) only store a path in imageProfilePath and show a
     * circular preview; the file is uploaded later by editProfile on confirm. Gallery cases accept
     * any result except RESULT_CANCELED, while camera cases require RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.e("applog------here in onactivityresult=====","-----------------");
    	if (requestCode == 1 && resultCode == RESULT_OK) {
    		// The thumbnail is written into MediaStore so there is a file path that can be
    		// uploaded and later decoded again with EXIF rotation.
    		Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
    		Uri tempUri = getImageUri(getApplicationContext(), imageBitmap);
	    	imagePath =  getRealPathFromURI(tempUri) ;
	    	// imageLoader, imageView and deleteImage are the views the grid click handler stored
	    	// for the tapped cell. editPicture's callback hides the spinner again.
	    	imageLoader.setVisibility(View.VISIBLE);
	    	try {
	        	// An empty PhotoName is sent together with the new file.
	        	editPicture("",imagePath);
	        } catch (UnsupportedEncodingException e1) {
	            e1.printStackTrace();
	        } catch (NoSuchAlgorithmException e1) {
	            e1.printStackTrace();
	        }
	    	

            Log.e("applog------------the image path22222 is ========-", imagePath);
	    	// Resetting to the marker is harmless here: editPicture has already built the request
	    	// body from a File for that path before returning.
	    	imagePath =  "#-#noImage";
	    	 // The saved thumbnail is decoded again through getBitmap so that the cell preview is
	    	 // rotated according to its EXIF tag.
	    	 Bitmap finalBitmap = getBitmap(getRealPathFromURI(tempUri)) ;
	         imageView.setImageBitmap(finalBitmap);
	         deleteImage.setVisibility(View.VISIBLE);
    	}else if (requestCode == 2 && resultCode != RESULT_CANCELED) {
    		Uri imageUri = data.getData();
	    	imagePath =  getRealPathFromURI(imageUri);
	    	imageLoader.setVisibility(View.VISIBLE);
	    	
	    	Bitmap bitmap = getBitmap(getRealPathFromURI(imageUri)) ;
	    	// Images above 25,000,000 bytes in memory are scaled by 0.6 per side, which keeps 36%
	    	// of the pixels, and the smaller copy is saved and uploaded instead. For example, a
	    	// 4000x3000 ARGB_8888 bitmap uses 48,000,000 bytes; scaled to 2400x1800 it uses
	    	// 17,280,000.
	    	if (bitmap != null && sizeOf(bitmap) > 25000000) {
               	Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()* .6), (int) (bitmap.getHeight()* .6), true);
                Uri tempUri = getImageUri(getApplicationContext(),scaled);
                imagePath = getRealPathFromURI(tempUri);
            }
	    	
	        try {
	        	editPicture("",imagePath);
	        } catch (UnsupportedEncodingException e1) {
	            e1.printStackTrace();
	        } catch (NoSuchAlgorithmException e1) {
	            e1.printStackTrace();
	        }
            Log.e("applog------------the image path is ========-", imagePath);
	    	imagePath =  "#-#noImage";
	         // The cell shows the decoded picture at full size even when a scaled copy was
	         // uploaded.
	         imageView.setImageBitmap(bitmap);
	         deleteImage.setVisibility(View.VISIBLE);

    	}else if (requestCode == 3 && resultCode == RESULT_OK) {
    		Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
    		Uri tempUri = getImageUri(getApplicationContext(), imageBitmap);
	    	// Only the path is stored. The upload waits for confirmEditProfile, which passes
	    	// imageProfilePath to editProfile.
	    	imageProfilePath =  getRealPathFromURI(tempUri) ;

	    	Bitmap finalBitmap = getBitmap(getRealPathFromURI(tempUri)) ;
	    	Log.e("applog------------the image path22222 is ========-", imageProfilePath);
            // Makes a circular preview: an output of the same size, a shader over the source, and
            // a circle of radius width/2 centred on the image, with everything outside left
            // transparent. For a 160x120 thumbnail the centre is (80,60) and the radius 80, so the
            // circle is cut off at the top and bottom edges.
            Bitmap output = Bitmap.createBitmap(finalBitmap.getWidth(),
            		finalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(finalBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(output);
            c.drawCircle(finalBitmap.getWidth()/2, finalBitmap.getHeight()/2,
            		finalBitmap.getWidth()/2, paint);
	        profileImageIV.setImageBitmap(output);
	        
    	}else if (requestCode == 4 && resultCode != RESULT_CANCELED) {
    		Uri imageUri = data.getData();
	    	imageProfilePath =  getRealPathFromURI(imageUri);
	    	Log.e("applog------------the image path is ========-", imageProfilePath);
	    	
	    	Bitmap bitmap = getBitmap(getRealPathFromURI(imageUri)) ;
	    	// If decoding fails, the method stops here with no preview. imageProfilePath still
	    	// holds the picked path.
	    	if (bitmap == null) return;

	    	// Same 25,000,000-byte rule and 0.6 scale as the grid gallery case. Only the uploaded
	    	// path changes; the preview is drawn from the unscaled bitmap.
	    	if (sizeOf(bitmap) > 25000000) {
               	Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()* .6), (int) (bitmap.getHeight()* .6), true);
                Uri tempUri = getImageUri(getApplicationContext(),scaled);
                imageProfilePath = getRealPathFromURI(tempUri);
            }
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
            		bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(bitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(output);
            c.drawCircle(bitmap.getWidth()/2, bitmap.getHeight()/2,
            		bitmap.getWidth()/2, paint);
	        profileImageIV.setImageBitmap(output);
    	}

    }

    /**
     * Posts an empty body to ComputeCredits with the usual signed headers. On a 200 reply it
     * stores the "newminutes" number as text under the "minutes" preference.
     */
    public void computeCredits() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();

        // The signature input joins the user id, the instance token, a fixed string and the
        // formatted time, and is hashed by SHA1. A null token turns into "null" both here and in
        // the token header (String.valueOf), so the two agree.
        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());

        // An empty body is used because OkHttp refuses a POST without a request body.
        RequestBody requestBody = RequestBody.create(null, new byte[]{});

        Request request = new Request.Builder()
        		.addHeader("Connection", "Keep-Alive")
				.addHeader("Accept", "application/json")
				.addHeader("userid", userID)
	            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
	            .addHeader("date", dateFormat.format(cal.getTime()))
	            .addHeader("signature", SHA1(signature))
	            .url(Globals.link+"v1/Stores/ComputeCredits").post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("applog--","in onfailure of computecredits");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful())
                        Log.e("applog--","in the response in compute credits is not successfull");
                    // Only a 200 reply is parsed. getString("status") throws if the key is absent,
                    // which drops the update to the "minutes" preference.
                    if (response.code() == 200) {
                        String jsonStrg = responseBody.string();
                        Log.e("applog--","the response computecredits is ========" + jsonStrg);
                        JSONObject obj = new JSONObject(jsonStrg);
                        obj.getString("status");
                        Double minutes = obj.getDouble("newminutes");
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", minutes.toString()).apply();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String savedMinutes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes", "0");
                                if (savedMinutes.contains("."))
                                    savedMinutes.substring(0, savedMinutes.indexOf("."));
                            }
                        });
                        Log.e("applog--","the status in computecredits is ========" + obj.get("status"));
                        Log.e("applog--","the minutes in computecredits is ========" + obj.get("usableminutes"));
                    }
                    Log.e("applog--","the response message code computecredits is ========" + response.code());
                    Log.e("applog--","the response message computecredits is ========" + response.message());
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the body in finally releases the connection whether parsing
                    // succeeded or threw.
                    if (responseBody != null) responseBody.close();
                }
            }
        });
    }
 
    /**
     * Returns the bitmap's size in bytes. Before API 12 getByteCount does not exist, so it is
     * computed as row bytes times height; for example, 100x100 ARGB_8888 gives 400 x 100 = 40,000.
     */
    protected int sizeOf(Bitmap data) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return data.getRowBytes() * data.getHeight();}
        else {
            return data.getByteCount();}
    }
 
    /**
     * Inserts the bitmap into the shared MediaStore image collection with the title "Title" and
     * returns the content URI that insertImage gives back. getRealPathFromURI later turns that URI
     * into a file path.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row the content resolver returns for the URI. The
     * provider must expose that column. try-with-resources closes the cursor even when reading
     * fails.
     */
    public String getRealPathFromURI(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        }
    }
 
    /**
     * Decodes the file and corrects its EXIF orientation: ROTATE_90 and ROTATE_270 tags are
     * rotated by +90 and -90 degrees, and any other tag returns the bitmap unchanged. A 4000x3000
     * photo tagged ROTATE_90 comes back as 3000x4000. A null path or any exception gives null.
     */
    public Bitmap getBitmap(String path) {
    	
    	Bitmap bitmap = BitmapFactory.decodeFile(path);
        try {
            if (path != null) {
                ExifInterface ei = new ExifInterface(path);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                Bitmap rotatedBitmap = null;
                Matrix matrix = new Matrix();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                switch(orientation) {
                
                case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.preRotate(90);
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
                        return rotatedBitmap;
                        
                    case ExifInterface.ORIENTATION_ROTATE_270:
                    	matrix.preRotate(-90);
                        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,matrix, true);
                        return rotatedBitmap;
                        
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        return bitmap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
        return null;
    } 
    
    
////////////////////////////////////////////////
	   //Start section of the functions of editdescription///////////
	   
    
    public void editDescription(View view) {
        // Opens the description editor with the current text. It disables the basic-info edit icon
        // so the two editors cannot be open at the same time.
        editIcon.setEnabled(false);
        descriptionET.setText(descriptionTV.getText());
        editDescriptionIcon.setVisibility(View.GONE);
        descriptionTV.setVisibility(View.GONE);
        descriptionET.setVisibility(View.VISIBLE);
        editDescLinear.setVisibility(View.VISIBLE);
        confirmDescription.setVisibility(View.VISIBLE);
        cancelDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves description editing without saving. It hides the keyboard through the clicked view's
     * window token, clears the editor and restores the read-only text and icon.
     */
    public void cancelEditDesc(View view) {
        editIcon.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        descriptionET.setText("");
        descriptionET.setVisibility(View.GONE);
        editDescLinear.setVisibility(View.GONE);
        confirmDescription.setVisibility(View.GONE);
        cancelDescription.setVisibility(View.GONE);
        editDescriptionIcon.setVisibility(View.VISIBLE);
        descriptionTV.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the keyboard, shows the description spinner and sends the text. The editor stays open
     * until a 200 reply runs successDescEdit on the UI thread.
     */
    public void confirmEditDesc(View view) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        editIcon.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        descEditLoader.setVisibility(View.VISIBLE);
        editDescription(descriptionET.getText().toString());
    }

    /**
     * Used by the back-press dialog. It enqueues the same request and then finishes the activity
     * at once; the shared client still runs the request.
     */
    public void confirmEditDesc() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        descEditLoader.setVisibility(View.VISIBLE);
        editDescription(descriptionET.getText().toString());
        finish();
    }

    /**
     * Runs on the UI thread after a 200 reply. The editor text must be copied to the TextView
     * before the editor is cleared on the next line, or the saved text would be lost from the
     * screen.
     */
    public void successDescEdit() {
        descriptionTV.setText(descriptionET.getText());
        descriptionET.setText("");
        descriptionET.setVisibility(View.GONE);
        editDescLinear.setVisibility(View.GONE);
        confirmDescription.setVisibility(View.GONE);
        cancelDescription.setVisibility(View.GONE);
        editDescriptionIcon.setVisibility(View.VISIBLE);
        descriptionTV.setVisibility(View.VISIBLE);
        descEditLoader.setVisibility(View.GONE);
    }
    
    
 ////////////////////////////////////////////////
	   //Start section of the functions of editprofile///////////   
    
    
    public void editBasicInfo(View view) {
        // adjust the width before editing

        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
            // In English the four labels get a fixed 70 dp width, converted to pixels with the
            // screen density; for example, 70 x 2.0 gives 140 px on a density-2.0 screen. In other
            // languages all four take the measured width of the "interested" label text, so the
            // editors line up.
            nameText.setWidth(Math.round(70 * getResources().getDisplayMetrics().density));
            ageText.setWidth(Math.round(70 * getResources().getDisplayMetrics().density));
            genderText.setWidth(Math.round(70 * getResources().getDisplayMetrics().density));
            interestedText.setWidth(Math.round(70 * getResources().getDisplayMetrics().density));
        }
        else {
            nameText.setWidth((int) interestedText.getPaint().measureText(interestedText.getText().toString()));
            ageText.setWidth((int) interestedText.getPaint().measureText(interestedText.getText().toString()));
            genderText.setWidth((int) interestedText.getPaint().measureText(interestedText.getText().toString()));
            interestedText.setWidth((int) interestedText.getPaint().measureText(interestedText.getText().toString()));
        }

        // The description edit icon is disabled while basic info is being edited, mirroring what
        // editDescription does for editIcon.
        editDescriptionIcon.setEnabled(false);
        ageValue.setVisibility(View.GONE);
        nameTV.setVisibility(View.GONE);
        genderValue.setVisibility(View.GONE);
        interestedValue.setVisibility(View.GONE);
        editIcon.setVisibility(View.GONE);

        nameET.setText(nameTV.getText());
        ageET.setText(ageValue.getText());
        // The radio buttons are filled from the displayed labels: the male label selects male and
        // any other text selects female.
        if (genderValue.getText().equals(getResources().getString(R.string.male)))
            maleGR.setChecked(true);
        else
            femaleGR.setChecked(true);

        // The checkboxes follow the displayed label: male only, female only, or both checked for
        // any other text, which is what the "both" label produces.
        if (interestedValue.getText().equals(getResources().getString(R.string.malegender))) {
            interestedMale.setChecked(true);
            interestedFemale.setChecked(false);
        } else if (interestedValue.getText().equals(getResources().getString(R.string.femalegender))) {
            interestedFemale.setChecked(true);
            interestedMale.setChecked(false);
        } else {
            interestedFemale.setChecked(true);
            interestedMale.setChecked(true);
        }

        interestedMale.setVisibility(View.VISIBLE);
        interestedFemale.setVisibility(View.VISIBLE);
        ageET.setVisibility(View.VISIBLE);
        nameET.setVisibility(View.VISIBLE);
        genderRadio.setVisibility(View.VISIBLE);
        editProfileButton.setVisibility(View.VISIBLE);
        // Enabling the picture lets a tap start the profile-photo flow while the editor is open.
        profileImageIV.setEnabled(true);
    }

    /**
     * Sets each label's width to its own text width, measured with nameText's Paint for all four.
     * This undoes the fixed or shared widths set by editBasicInfo.
     */
    public void setWrapContent() {
        nameText.setWidth((int) nameText.getPaint().measureText(nameText.getText().toString()));
        ageText.setWidth((int) nameText.getPaint().measureText(ageText.getText().toString()));
        genderText.setWidth((int) nameText.getPaint().measureText(genderText.getText().toString()));
        interestedText.setWidth((int) nameText.getPaint().measureText(interestedText.getText().toString()));
    }

    /**
     * Validates and sends the basic info. At least one interest box must be checked, otherwise a
     * toast is shown and nothing is sent. Gender is "1" for male and "2" otherwise. Interest is
     * "3" when both boxes are checked, "2" for female only, and stays "1" for male only.
     * imageProfilePath equal to "#-#noImage" means no file part is attached.
     */
    public void confirmEditProfile(View view) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        editDescriptionIcon.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String selectedGender, selectedInterestedGender;
        
        if (interestedFemale.isChecked() || interestedMale.isChecked()) {
            String selectedAge = ageET.getText().toString();

            selectedGender = (maleGR.isChecked()) ? "1": "2";

            selectedInterestedGender = "1";
            if (interestedMale.isChecked() && interestedFemale.isChecked())
                selectedInterestedGender = "3";
            else if (interestedFemale.isChecked())
                selectedInterestedGender = "2";

            Toast.makeText(this,getResources().getString(R.string.updatingyourprofile),Toast.LENGTH_SHORT).show();
            Log.e("applog-- in the edit the values is imageprofilepath====",imageProfilePath);
            editLoader.setVisibility(View.VISIBLE);
            editProfile(nameET.getText().toString(),selectedAge,selectedGender,selectedInterestedGender,descriptionTV.getText().toString(),imageProfilePath,"1");
        }
        else {
        	 Toast.makeText(this,getResources().getString(R.string.pleaseinterest),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the back-press save dialog. It applies the same validation and coding as the View
     * overload, then finishes the activity right after enqueuing the request. When no interest box
     * is checked it only shows a toast, and the activity stays open.
     */
    public void confirmEditProfile() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        String selectedGender,selectedInterestedGender;
        String selectedAge = ageET.getText().toString();

        if (interestedFemale.isChecked() || interestedMale.isChecked()) {
            selectedGender = (maleGR.isChecked()) ? "1": "2";

            selectedInterestedGender = "1";
            if (interestedMale.isChecked() && interestedFemale.isChecked())
                selectedInterestedGender = "3";
            else if (interestedFemale.isChecked())
                selectedInterestedGender = "2";

            Toast.makeText(this,"edit profile",Toast.LENGTH_SHORT).show();

            Log.e("applog-- in the edit the values is imageprofilepath====",imageProfilePath);
            editLoader.setVisibility(View.VISIBLE);
            editProfile(nameET.getText().toString(),selectedAge,selectedGender,selectedInterestedGender,descriptionTV.getText().toString(),imageProfilePath,"1");
            finish();
        }
        else {
        	 Toast.makeText(this,"please choose an interested in gender",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread after a 200 reply from Editprofile. It returns to display mode, copies
     * the editor values into the display views and stores the new nickname in Globals.nickName.
     * The interest label is "both" when both boxes are checked, female when only female is
     * checked, and male otherwise.
     */
    public void successEditProfile() {
        setWrapContent();
        interestedMale.setVisibility(View.GONE);
        interestedFemale.setVisibility(View.GONE);
        ageET.setVisibility(View.GONE);
        nameET.setVisibility(View.GONE);
        genderRadio.setVisibility(View.GONE);
        editProfileButton.setVisibility(View.GONE);
        profileImageIV.setEnabled(false);

        ageValue.setVisibility(View.VISIBLE);
        nameTV.setVisibility(View.VISIBLE);
        ageValue.setText(ageET.getText());

        nameTV.setText(nameET.getText());
        Globals.nickName = nameET.getText().toString();

        genderValue.setVisibility(View.VISIBLE);
        if (maleGR.isChecked())
            genderValue.setText(getResources().getString(R.string.male));
        else
            genderValue.setText(getResources().getString(R.string.female));

        interestedValue.setVisibility(View.VISIBLE);
        if (interestedFemale.isChecked() && interestedMale.isChecked())
            interestedValue.setText(getResources().getString(R.string.both));
        else if (interestedFemale.isChecked()) {
            interestedValue.setText(getResources().getString(R.string.femalegender));
        }
        else
            interestedValue.setText(getResources().getString(R.string.malegender));

        editIcon.setVisibility(View.VISIBLE);
        editLoader.setVisibility(View.GONE);
    }

    /**
     * Leaves basic-info editing without sending anything. Because the picture may be showing an
     * unsaved pick, it reloads profileInitialpath in a circular crop, or shows the default
     * drawable when no server picture was loaded.
     */
    public void cancelEditProfile(View view) {
        setWrapContent();
        editDescriptionIcon.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        ageValue.setVisibility(View.VISIBLE);
        nameTV.setVisibility(View.VISIBLE);
        genderValue.setVisibility(View.VISIBLE);
        interestedValue.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.VISIBLE);

        interestedMale.setVisibility(View.GONE);
        interestedFemale.setVisibility(View.GONE);
        ageET.setVisibility(View.GONE);
        nameET.setVisibility(View.GONE);
        genderRadio.setVisibility(View.GONE);
        editProfileButton.setVisibility(View.GONE);

        if (profileInitialpath.equals("#-#noImage"))
            profileImageIV.setImageResource(R.drawable.pro_pic);
        else {
            Glide.with(profileImageIV.getContext())
                .asBitmap()
                .apply(new RequestOptions().centerCrop())
                .load(profileInitialpath)
                .into(new BitmapImageViewTarget(profileImageIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(profileImageIV.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImageIV.setImageDrawable(circularBitmapDrawable);
                    }
                });
        }
        profileImageIV.setEnabled(false);
    }

    
    /**
     * Click handler for the deactivate control. The confirmation dialog decides whether the
     * request is sent.
     */
    public void deactivateAccount(View view) {
        AskOption().show();
    }
    /**
     * Called from onBackPressed while the basic-info editor is open.
     */
    public void saveProfileChanges() {
        AskOptionProfile().show();
    }
    
    /**
     * Called from onBackPressed while the description editor is open.
     */
    public void saveDescriptionChanges() {
        AskOptionDescription().show();
    }
    /**
     * Builds, but does not show, the deactivation confirmation. Cancel only dismisses it. The
     * delete button swaps in the progress bar, sends the deactivate request and then dismisses the
     * dialog.
     */
    private Dialog AskOption(){


    	final Dialog myQuittingDialogBox = new Dialog(this);
    	myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	myQuittingDialogBox.setContentView(R.layout.custom_alert_dialog);
    	Button cancelBtn =(Button)myQuittingDialogBox.findViewById(R.id.cancel);
    	cancelBtn .setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			myQuittingDialogBox.dismiss();			
    		}
    	});
    	
    	Button deleteBtn =(Button)myQuittingDialogBox.findViewById(R.id.delete);
    	deleteBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				try {
					confirmDeactivateProfile();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
    		    
    			myQuittingDialogBox.dismiss();			
    		}
    	});
    	// create() builds the dialog's window and views without showing it; the caller shows it.
    	myQuittingDialogBox.create();	
    	return myQuittingDialogBox;



    }
    
    /**
     * Back-press dialog for unsaved basic info. Cancel discards the edits by finishing the
     * activity. The confirm button saves through the no-argument confirmEditProfile, which
     * finishes the activity itself once the input is valid.
     */
    private Dialog AskOptionProfile(){


    	final Dialog myQuittingDialogBox = new Dialog(this);
    	myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	myQuittingDialogBox.setContentView(R.layout.profile_alert_dialog);
    	Button cancelBtn =(Button)myQuittingDialogBox.findViewById(R.id.cancel);
    	cancelBtn .setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			myQuittingDialogBox.dismiss();	
    			finish();
    		}
    	});
    	
    	Button deleteBtn =(Button)myQuittingDialogBox.findViewById(R.id.delete);
    	deleteBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				try {
					confirmEditProfile();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
    		    
    			myQuittingDialogBox.dismiss();			
    		}
    	});
    	myQuittingDialogBox.create();	
    	return myQuittingDialogBox;



    }
    
    /**
     * Back-press dialog for an unsaved description. Cancel finishes the activity without saving,
     * and confirm sends the text through the no-argument confirmEditDesc, which then finishes the
     * activity.
     */
    private Dialog AskOptionDescription(){


    	final Dialog myQuittingDialogBox = new Dialog(this);
    	myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	myQuittingDialogBox.setContentView(R.layout.description_alert_dialog);
    	Button cancelBtn =(Button)myQuittingDialogBox.findViewById(R.id.cancel);
    	cancelBtn .setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			myQuittingDialogBox.dismiss();	
    			finish();
    		}
    	});
    	
    	Button deleteBtn =(Button)myQuittingDialogBox.findViewById(R.id.delete);
    	deleteBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
				try {
					confirmEditDesc();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
    		    
    			myQuittingDialogBox.dismiss();			
    		}
    	});
    	myQuittingDialogBox.create();	
    	return myQuittingDialogBox;



    }
    /**
     * Swaps the delete text for the progress bar before enqueuing the request, so the user sees
     * that the deactivation is under way.
     */
    public void confirmDeactivateProfile() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        deleteText.setVisibility(View.GONE);
        deleteBar.setVisibility(View.VISIBLE);
        deactivateAccount();
    }
    
    /**
     * Logs an analytics event, then overwrites the stored credential, profile image and minutes
     * with reset values. It clears Globals.userId, starts a fresh device registration and opens
     * SplashActivity. The registration replies arrive asynchronously, possibly after the splash
     * screen has started.
     */
    public void clearPref() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        FacebookAnalyticsHelper.logFacebookAppEvent(this,"fb_log_out");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#failed#").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage", "noValue").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", "0").apply();
        Globals.userId = "";
        getNWInfo(this);
        Intent intent = new Intent(MyProfileActivity.this, SplashActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the SIM operator string, whose first three digits are the MCC and the rest the MNC;
     * for example, "310260" gives mcc 310 and mnc 260. An empty or null operator gives 0 and 0.
     * Both values go to getNumber and agentRegistration, two independent requests with no ordering
     * between them.
     */
    private void getNWInfo(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        TelephonyManager manager;
        String carrierName;
        int mcc, mnc = 0;

        manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() > 0) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        }
        else {
            mcc = 0;
            mnc = 0;
        }

        carrierName = manager.getNetworkOperatorName();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String deviceType = "";
        try{
            // getActiveNetworkInfo returns null when there is no active network; the resulting
            // NullPointerException is caught below.
            String networkInfo = connectivityManager.getActiveNetworkInfo().getTypeName();
            if (networkInfo.equals("MOBILE"))
                deviceType = "Android";
            else if (networkInfo.equals("WIFI"))
                deviceType = "Android";
        }
        catch (Exception e){
            e.printStackTrace();
        }

        getNumber(Integer.toString(mnc),Integer.toString(mcc));
        // Registration sends the locale's display country name, its ISO country code, the instance
        // token, the carrier name, MNC, MCC and the device language, with the device type passed
        // as the literal "Android".
        agentRegistration(getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(), getApplicationContext().getResources().getConfiguration().locale.getCountry(), String.valueOf(FirebaseInstanceId.getInstance().getToken()), carrierName, String.valueOf(mnc), String.valueOf(mcc), Locale.getDefault().getLanguage(),"Android");
    }
    
    /**
     * Appends a placeholder entry titled "Image#", tells the adapter to redraw, and scrolls to the
     * new last cell. The server is not contacted.
     */
    public void addPicture(View view){
    	
    	imageItems.add(new ImageItem(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher),"Image#")); 
    	gridAdapter.notifyDataSetChanged();
    	gridView.smoothScrollToPosition(gridView.getCount());
    	
    }
    
    
    /**
     * Removes the entry at pos and refreshes the grid. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void deletPicture(int pos){
    	imageItems.remove(pos); 
    	gridAdapter.notifyDataSetChanged();

    }
    
   ////////////////////////////////////////////////
   //Start section of the functions of my profile menu//////////    

    public void showMenuPopup(View view) {
        // Inflates menu_myprofile. The methods below that take a MenuItem have the signature that
        // an onClick attribute in a menu resource requires.
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_myprofile, popup.getMenu());
        popup.show();
    }
    
    public void registerProfile(MenuItem item) {
        startActivity(new Intent(this, CreateProfile.class));
    }

    public void openConditions(MenuItem item) {
        startActivity(new Intent(this, ConditionsTerms.class));

    }

    public void openPrivacy(MenuItem item) {
        startActivity(new Intent(this, Privacy.class));
    }

    /**
     * ACTION_SENDTO with a mailto URI restricts the chooser to email apps. The body and subject
     * start empty.
     */
    public void sendEmail(MenuItem item) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@mail.example", null));
        mailIntent.putExtra(Intent.EXTRA_TEXT,"");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT,"");
        startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.chooseemailckient)));
    }

    public void openMainList(MenuItem item) {
        Intent intent = new Intent(MyProfileActivity.this, MainActivity.class);
        startActivity(intent);
    }

    public void openRemovedProfile(MenuItem item) {
        Intent intent = new Intent(MyProfileActivity.this, HiddenAgentsActivity.class);
        startActivity(intent);
    }

    public void openFavoriteProfiles(MenuItem item) {
        Intent intent = new Intent(MyProfileActivity.this, FavoriteAgentsActivity.class);
        startActivity(intent);
    }

    /**
     * Hides the keyboard and passes the typed code, together with mVerificationId, to
     * verifyPhoneNumberWithCode.
     */
    public void verifyCodeSignIn(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        String code = codeET.getText().toString();
        verifyPhoneNumberWithCode(mVerificationId, code);
    }
    
    
    
    private String mVerificationId;
    private void verifyPhoneNumberWithCode(String verificationId,String code) {


    }

    /**
     * Back is intercepted while either editor is open: the basic-info editor is checked first,
     * then the description editor. Each shows a save-or-discard dialog instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (editProfileButton.getVisibility() == View.VISIBLE){
            saveProfileChanges();
            Log.e("applog--","here in the save changes profile");}
        else if (confirmDescription.getVisibility() == View.VISIBLE){
            saveDescriptionChanges();
            Log.e("applog--","here in the save changes description");}
        else
            super.onBackPressed();
    }
    /**
     * Fetches the profile with a signed GET. A 200 reply is parsed and applied on the UI thread. A
     * 204 reply forces a logout. Other codes are only logged, and the loading panel stays visible.
     */
    public void userProfile() throws UnsupportedEncodingException, NoSuchAlgorithmException {
	    Calendar cal = Calendar.getInstance();
	   
	    String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());

	    Request request = new Request.Builder()
	    		.addHeader("Connection", "Keep-Alive")
				.addHeader("Accept", "application/json")
				.addHeader("userid", userID)
	            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
	            .addHeader("date", dateFormat.format(cal.getTime()))
	            .addHeader("signature", SHA1(signature))
	            .url(Globals.link+"v1/Users/Getprofile")
	            .build();
	    client.newCall(request).enqueue(new Callback() {
	        @Override
	        public void onFailure(Call call, IOException e) {
	            Log.e("applog--","in on failureof userProfile in myprofileactivity");
	            e.printStackTrace();
	        }
	        @Override
	          public void onResponse(Call call, final Response response) throws IOException {
	            final ResponseBody responseBody = response.body();
	            try  {
	                if (!response.isSuccessful())
	                    Log.e("applog--","in the response in userProfile in myprofileactivity is not successfull");
	                if (response.code() == 200) {
	                    // The body is read on the worker thread, because string() performs I/O;
	                    // only the resulting String is passed to the UI thread.
	                    final String res = responseBody.string();
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                            try {
	                                JSONObject obj = new JSONObject(res);
	                                setProfileInfo(obj);

	                            } catch (JSONException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    });
	                }
	                else if (response.code() == 204) {

	                    Log.e("applog--","the response message code userproile is ========" + response.code());
	                    Log.e("applog--","the response message userprofile is ========" + response.message());
	                    // forceLogOut declares NoSuchAlgorithmException, which is why the catch
	                    // below exists. It runs on the OkHttp worker thread here.
	                    forceLogOut();
	                }
	            } catch (NoSuchAlgorithmException e) {
	                e.printStackTrace();
	            } finally {
	                if (responseBody != null) responseBody.close();
	            }
	        }
	    });
	}

    /**
     * Performs the same reset as clearPref: it logs an analytics event, resets the stored
     * credential, profile image and minutes, clears the global id, re-registers the device and
     * opens SplashActivity.
     */
    public void forceLogOut() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        FacebookAnalyticsHelper.logFacebookAppEvent(this,"fb_log_out");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#failed#").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage", "noValue").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", "0").apply();
        Globals.userId = "";
        getNWInfo(this);
        Intent intent = new Intent(MyProfileActivity.this, SplashActivity.class);
        startActivity(intent);
    }
    
    /**
     * Sends every basic-info field as multipart form data, with Private fixed at "1" and the phone
     * number taken from preferences (default "#noPhoneNumber#"). When pic is not the marker, the
     * file is attached as ProfilePicture. The display switches back through successEditProfile
     * only on a 200 reply.
     */
    public void editProfile(String nickName,String age,String gender,String interestedId,
            String description,String pic,String permission) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		    Calendar cal = Calendar.getInstance();
		   
		    String phoneNumber = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PhoneNumber", "#noPhoneNumber#");
		    String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());
		    MultipartBody.Builder builder;
		    if (!pic.equals("#-#noImage")){
			    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
			    File file = new File(pic);
			    builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
					  .addFormDataPart("UserId", userID)
					  .addFormDataPart("NickName", nickName)
					  .addFormDataPart("Age", age)
					  .addFormDataPart("Number", phoneNumber)
					  .addFormDataPart("Gender", gender)
					  .addFormDataPart("InterestedIn", interestedId)
					  .addFormDataPart("Description", description)
					  .addFormDataPart("Private", "1")
					  .addFormDataPart("ProfilePicture", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
		    }else {
		    	builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
						  .addFormDataPart("UserId", userID)
						  .addFormDataPart("NickName", nickName)
						  .addFormDataPart("Age", age)
						  .addFormDataPart("Number", phoneNumber)
						  .addFormDataPart("Gender", gender)
						  .addFormDataPart("InterestedIn", interestedId)
						  .addFormDataPart("Description", description)
						  .addFormDataPart("Private", "1");
		    }
		    MultipartBody requestBody = builder.build();
	
		    Request request = new Request.Builder()
					.addHeader("Connection", "Keep-Alive")
					.addHeader("Accept", "application/json")
					.addHeader("userid", userID)
		            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
		            .addHeader("date", dateFormat.format(cal.getTime()))
		            .addHeader("signature", SHA1(signature))
		            .url(Globals.link+"v1/Users/Editprofile").post(requestBody)
		            .build();
	
		    client.newCall(request).enqueue(new Callback() {
		        @Override
		        public void onFailure(Call call, IOException e) {
		            Log.e("applog--","in onfailure of agentsummary");
		            e.printStackTrace();
		        }
		        @Override
		          public void onResponse(Call call, Response response) throws IOException {
		            final ResponseBody responseBody = response.body();
		            try  {
		                if (!response.isSuccessful())
		                    Log.e("applog--","in the response in agentsummary is not successfull");
		                // The body is read and logged whatever the status code; only a 200
		                // switches the screen back to display mode.
		                String jsonStrg = responseBody.string();
		                Log.e("applog--","the picture link is ======"+jsonStrg);
		                if(response.code() == 200){
		                    runOnUiThread(new Runnable() {
		                        @Override
		                        public void run() {
		                            successEditProfile();
		                        }
		                    });
		                }
		            } finally {
		                if (responseBody != null) responseBody.close();
		            }
		        }
		    });
		}
    
    /**
     * Asks the server to delete the named photo using an empty POST body and a PhotoName query
     * parameter. The callback hides the cell spinner for any reply that arrives, success or not.
     * The grid list itself is not changed here.
     */
    public void deletePicture(String photoname) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
       

        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());
        

        RequestBody requestBody = RequestBody.create(null, new byte[]{});

        Request request = new Request.Builder()
        		.addHeader("Connection", "Keep-Alive")
				.addHeader("Accept", "application/json")
				.addHeader("userid", userID)
	            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
	            .addHeader("date", dateFormat.format(cal.getTime()))
	            .addHeader("signature", SHA1(signature))
	            .url(Globals.link+"v1/Users/DeletePicture?PhotoName="+photoname).post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e) {
                Log.e("applog--","in the onfailure in delete picture in myrofileactivity");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful())
                        Log.e("applog--","in the response in delete picture in myrofileactivity is not successfull");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageLoader.setVisibility(View.GONE);                            
                        }
                    });
                    Log.e("applog--","the jaray size body message in delete picture in myrofileactivity is ========" + response.message());
                    Log.e("applog--","the jaray size body code in delete picture in myrofileactivity is ========" + response.code());
                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }
    /**
     * Uploads a picture file as NewImage, with PhotoName identifying the slot. A reply containing
     * a fixed host substring is treated as the new picture's URL in quotes: the first and last
     * characters are stripped and the result becomes the tapped item's title. For example, a
     * 9-character reply "x/y.jpg" (quotes included) becomes x/y.jpg through substring(1, 8).
     */
    public void editPicture(String photoname,String pic) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();

        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());


        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
        // OkHttp reads a File body when the request is written, so the file must still exist at
        // that path until the upload has been sent.
        File file = new File(pic);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("UserId", userID)
                .addFormDataPart("PhotoName", photoname)
                .addFormDataPart("NewImage", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));

        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
        		.addHeader("Connection", "Keep-Alive")
				.addHeader("Accept", "application/json")
				.addHeader("userid", userID)
	            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
	            .addHeader("date", dateFormat.format(cal.getTime()))
	            .addHeader("signature", SHA1(signature))
	            .url(Globals.link+"v1/Users/EditPicture").post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("applog--","in onfailure of agentsummary");
                e.printStackTrace();
            }
            @Override
              public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful())
                        Log.e("applog--","in the response in agentsummary is not successfull");
                    final String jsonStrg = responseBody.string();
                   
                    if(jsonStrg.contains("media.example")){
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	item.setTitle(jsonStrg.substring(1,jsonStrg.length()-1));
	                        	imageLoader.setVisibility(View.GONE);
	                        }
	                    });
                    }
                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }
    
    /**
     * Sends the description as the URL-encoded "value" query parameter on an empty POST; for
     * example, "hi there" is sent as "hi+there". String.valueOf turns a null value into "null". On
     * a 200 reply successDescEdit runs on the UI thread.
     */
    public void editDescription(String value) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
       

        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());
        

        RequestBody requestBody = RequestBody.create(null, new byte[]{});

        Request request = new Request.Builder()
        		.addHeader("Connection", "Keep-Alive")
				.addHeader("Accept", "application/json")
				.addHeader("userid", userID)
	            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
	            .addHeader("date", dateFormat.format(cal.getTime()))
	            .addHeader("signature", SHA1(signature))
	            .url(Globals.link+"v1/Users/EditDescription?value="+URLEncoder.encode(String.valueOf(value), "UTF-8")).post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e) {
                Log.e("applog--","in the onfailure in editdescription in myrofileactivity");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful())
                        Log.e("applog--","in the response in editdescription in myrofileactivity is not successfull");
                    if(response.code() == 200){
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	successDescEdit();
	                        }
	                    });
                    
                    }
                    Log.e("applog--","the jaray size body message in editdescription in myrofileactivity is ========" + response.message());
                    Log.e("applog--","the jaray size body code in editdescription in myrofileactivity is ========" + response.code());
                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }
    
    /**
     * Sends the deactivation as an empty signed POST. Only a 200 reply runs clearPref on the UI
     * thread, which logs out and opens the splash screen.
     */
    public void deactivateAccount() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
       

        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT" + dateFormat.format(cal.getTime());
        

        RequestBody requestBody = RequestBody.create(null, new byte[]{});

        Request request = new Request.Builder()
        		.addHeader("Connection", "Keep-Alive")
				.addHeader("Accept", "application/json")
				.addHeader("userid", userID)
	            .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
	            .addHeader("date", dateFormat.format(cal.getTime()))
	            .addHeader("signature", SHA1(signature))
	            .url(Globals.link+"v1/Users/Deactivate").post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e) {
                Log.e("applog--","in the onfailure in deactivateaccount in myrofileactivity");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful())
                        Log.e("applog--","in the response in deactivateaccount in myrofileactivity is not successfull");
                    if(response.code() == 200){
	                    runOnUiThread(new Runnable() {
	                        @Override
	                        public void run() {
	                        	try {
									clearPref();
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								}
								
	                        }
	                    });
                    
                    }
                    Log.e("applog--","the jaray size body message in deactivateaccount in myrofileactivity is ========" + response.message());
                    Log.e("applog--","the jaray size body code in deactivateaccount in myrofileactivity is ========" + response.code());
                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }

    /**
     * Unauthenticated POST that sends the network country and network id in the query. A
     * non-successful reply returns early, and the finally block still closes the body. On success
     * the whole body text is stored in Globals.number.
     */
    public void getNumber(String networkId, String CountryCode) {
       

        RequestBody requestBody = RequestBody.create(null, new byte[]{});

        Request request = new Request.Builder()
				.addHeader("Accept", "text/xml")
	            .url(Globals.link+"v1/Number/Get?GSMNetworkCountry="+CountryCode+"&GSMNetworkID="+networkId).post(requestBody)
	            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("applog--","in the onfailure in getnumber");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful()) {
                        Log.e("applog--","in the response in getnumber is not successfull");
                        return;
                    }

                    String mobileNumber = responseBody.string();
                    
                    Globals.number = mobileNumber;
                    Log.e("applog--","the jaray size body message getnumber is ========" + response.message());
                    Log.e("applog--","the jaray size body code getnumber is ========" + response.code());
                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }
    
    

    /**
     * Registers the device with a form POST that carries a fixed PhoneNumber "0321" and an empty
     * NickName. On a 200 reply the returned UserId is stored both in preferences and in
     * Globals.userId. A reply without UserId throws JSONException, which is caught and logged.
     */
    public void agentRegistration(String Devicecountry, String storeCountry, String token, String gsmNetworkName,
            String gsmNetworkID, String gsmNetworkCountry, String phoneLanguage,String deviceType) {
        RequestBody formBody = new FormBody.Builder()
                .add("Token", token)
                .add("GSMNetworkName", gsmNetworkName)
                .add("GSMNetworkID", gsmNetworkID)
                .add("GSMNetworkCountry", gsmNetworkCountry)
                .add("phonelanguage", phoneLanguage)
                .add("PhoneNumber", "0321")
                .add("DeviceCountry", Devicecountry)
                .add("StoreCountry", storeCountry)
                .add("NickName","")
               .add("DeviceType", deviceType)
                .build();
        Request request = new Request.Builder()
            .url(Globals.link+"v1/Users/Register").post(formBody)
            .build();
        
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("applog--","in onfailure of agentRegistration in main activity");
                e.printStackTrace();
            }
            @Override
              public void onResponse(Call call, final Response response) throws IOException {
                final ResponseBody responseBody = response.body();
                try  {
                    if (!response.isSuccessful())
                        Log.e("applog--","in the response in agentRegistration in mainactivity is not successfull");
                    if(response.code() == 200){
                        String jsonStrg = responseBody.string();
    
                        JSONObject obj = new JSONObject(jsonStrg);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("UserId", obj.getString("UserId")).apply();
                        Globals.userId = obj.getString("UserId");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });
    }
    
    
    /**
     * Encodes the text as ISO-8859-1, one byte per character, hashes it with SHA-1 into 20 bytes,
     * and returns 40 lowercase hex characters. Characters outside Latin-1 are encoded as '?'
     * before hashing.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
 
    /**
     * Writes each byte as two lowercase hex digits, high nibble first. The do-while body runs
     * twice, because two_halfs++ < 1 is true at 0 and false at 1. For example, byte 0xAF (-81) is
     * promoted to 0xFFFFFFAF; shifting by 4 and masking with 0x0F gives 0xA ('a'), then the low
     * nibble 0xF gives 'f', producing "af".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The mask after >>> is needed because a negative byte is sign-extended to an int
            // first; without it the "high nibble" would exceed 15.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Resumes the photo flow after a permission prompt. Code 7 (storage) reopens the chooser and
     * code 8 (camera) launches the camera intent, each choosing the grid or profile variant
     * through gridImage. An empty grantResults array, which means the interaction was cancelled,
     * is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 7:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (gridImage) openGridCameraDialog(); else openCameraDialog();
                    Log.e("applog--","Permission Granted storage, Now you can use local drive .");

                } else {
                    Log.e("applog--","Permission Denied storage, You cannot use local drive .");
                }
                break;
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (gridImage) dispatchGridTakePictureIntent(); else dispatchTakePictureIntent();
                    Log.e("applog--","Permission Granted camera, Now you can use local drive .");

                } else {
                    Log.e("applog--","Permission Denied camera, You cannot use local drive .");
                }
                break;
        }
    }

 	
    /**
     * View-argument twin of the MenuItem handler, for use as a layout button's onClick; it builds
     * the same email chooser.
     */
    public void sendEmail(View view) {
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","info@mail.example", null));
        mailIntent.putExtra(Intent.EXTRA_TEXT,"");
        mailIntent.putExtra(Intent.EXTRA_SUBJECT,"");
        startActivity(Intent.createChooser(mailIntent, getResources().getString(R.string.chooseemailckient)));
    }

    public void openMainList(View view) {
        Intent intent = new Intent(MyProfileActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Opens RandomCallActivity from a layout button; there is no menu counterpart.
     */
    public void openMatchActivity(View view) {
        Intent intent = new Intent(MyProfileActivity.this, RandomCallActivity.class);
        startActivity(intent);
    }

    public void openRemovedProfile(View view) {
        Intent intent = new Intent(MyProfileActivity.this, HiddenAgentsActivity.class);
        startActivity(intent);
    }

    public void openFavoriteProfiles(View view) {
        Intent intent = new Intent(MyProfileActivity.this, FavoriteAgentsActivity.class);
        startActivity(intent);
    }

    
	    
	}
