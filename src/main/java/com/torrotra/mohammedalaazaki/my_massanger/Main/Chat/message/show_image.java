/*
 * Shows one image full screen and lets the user hide its controls, save it as a JPEG, or apply it
 * as wallpaper. onCreate loads the image from the intent extra "uri_image" into img with Glide,
 * and the download and wallpaper paths later read the displayed bitmap back out of img. A small
 * menu works as a state machine over three interchangeable buttons: imageButton1 (closed),
 * imageButton2 (first level, with the wallpaper and download rows) and imageButton3 (second level,
 * with the three wallpaper target rows). rotate and row_left_m move between these levels. Every
 * animation shares the single animation field, so each step reloads it before attaching a
 * listener.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.Chat.message;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torrotra.mohammedalaazaki.my_massanger.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Most public methods take an unused View, matching the signature of a click handler, and delegate
 * to the private menu and save helpers.
 */
public class show_image extends AppCompatActivity {

    /**
     * Displays the loaded image. Download and wallpaper code cast its drawable to BitmapDrawable,
     * so they only work once Glide has set a bitmap drawable here.
     */
    private ImageView img;
    /**
     * Shared slot for whichever animation was most recently loaded on the activity. Listeners are
     * attached right after loading, so reusing it across steps is fine as long as each step
     * reloads it first.
     */
    private Animation animation;
    /**
     * First-level menu row for wallpaper. It is shown together with lin_dawnloads_show and slides
     * out when the wallpaper targets open.
     */
    private LinearLayout lin_set_wallpaper_show;
    private LinearLayout lin_dawnloads_show;
    /**
     * lin_kafil_show, lin_ra_show and lin_ki_and_ra_show are the second-level rows, shown only
     * after set_wallpaper on API 24+ and hidden again by row_left_m.
     */
    private LinearLayout lin_kafil_show;
    private LinearLayout lin_ra_show;
    private LinearLayout lin_ki_and_ra_show;
    private RelativeLayout rel_s;
    /**
     * imageButton1/2/3 are stacked menu buttons, and only one is meant to be visible at a time.
     * Each transition rotates the current one and then swaps visibility in onAnimationEnd.
     */
    private ImageButton imageButton1;
    private ImageButton imageButton2;
    private ImageButton imageButton3;
    /**
     * Set only by set_wallpaper_back. dawnload uses its own local bitmap instead.
     */
    private Bitmap bitmap;
    /**
     * Extra "key" from the intent, used only to build the saved file name. If it is null, string
     * concatenation yields "my_massangernulla.jpeg".
     */
    private String key;
    /**
     * Placeholder view removed from rel_s once Glide delivers the image.
     */
    private ImageView img_for_invasable;
    private String link;
    private ImageButton img_vis;
    /**
     * True while the top controls are visible. Each tap on img_vis flips it after starting the
     * matching hide or show animations.
     */
    private boolean show=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // Explode enter transitions need API 21, so older devices open the activity without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode explode=new Explode();
            explode.setDuration(500);
            getWindow().setEnterTransition(explode);
        }

        rel_s=(RelativeLayout)findViewById(R.id.rel_s);
        lin_set_wallpaper_show=(LinearLayout)findViewById(R.id.lin_set_wallpaper_show);
        lin_dawnloads_show=(LinearLayout)findViewById(R.id.lin_dawnloads_show);
        lin_kafil_show=(LinearLayout)findViewById(R.id.lin_kafil_show);
        lin_ra_show=(LinearLayout)findViewById(R.id.lin_ra_show);
        lin_ki_and_ra_show=(LinearLayout)findViewById(R.id.lin_ki_and_ra_show);
        imageButton1=(ImageButton)findViewById(R.id.btn_more_s);
        imageButton2=(ImageButton)findViewById(R.id.btn_more_s2);
        imageButton3=(ImageButton)findViewById(R.id.btn_more_s3);
        img_vis=(ImageButton)findViewById(R.id.img_vis);
        img=(ImageView)findViewById(R.id.img_show_wallpaper);
        img_for_invasable=(ImageView)findViewById(R.id.img_s);

        // Initial state: the controls and toggle are visible, the download row is invisible until
        // the menu opens, and the button bar slides up.
        img_vis.setVisibility(View.VISIBLE);
        findViewById(R.id.lin_buttons).setVisibility(View.VISIBLE);
        lin_dawnloads_show.setVisibility(View.INVISIBLE);
        animation= AnimationUtils.loadAnimation(this,R.anim.move_to_up);
        findViewById(R.id.lin_btn_s).setAnimation(animation);

        // link is parsed as a Uri below, so this activity expects to be started with the
        // "uri_image" extra present.
        link=getIntent().getStringExtra("uri_image");
        key=getIntent().getStringExtra("key");

        Glide.with(this)
                .load(Uri.parse(link))
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide continue its default failure handling. The
                    // placeholder stays in place because only onResourceReady removes it.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    // Returning false here still lets Glide put the drawable into img. The
                    // callback only clears the placeholder image and the loading indicator from
                    // rel_s.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try{
                            rel_s.removeView(img_for_invasable);
                            rel_s.removeView(findViewById(R.id.avi_show_img));
                        }catch (Exception e){}

                        return false;
                    }
                })

                .into(img);

        img_vis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide branch: the button bar and back button run the "invisable" animation and
                // become INVISIBLE only when it ends. This way they do not snap back to fully
                // visible after a non-persistent animation. img_vis stays on screen but is dimmed
                // to 0.25 alpha with the "off" icon so it can be tapped again.
                if (show) {
                    animation = AnimationUtils.loadAnimation(show_image.this, R.anim.invisable);
                    Animation animation2 = AnimationUtils.loadAnimation(show_image.this, R.anim.invisable_nos);
                    LinearLayout linearLayout=(LinearLayout)findViewById(R.id.lin_buttons);
                    ImageButton imageButton=(ImageButton)findViewById(R.id.img_back);
                    linearLayout.startAnimation(animation);
                    imageButton.startAnimation(animation);
                    img_vis.startAnimation(animation2);
                    // Listeners are added after startAnimation. This still works because the
                    // animation only begins on the next drawing pass, before any callback can
                    // fire.
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            img_vis.setAlpha((float) 0.25);
                            img_vis.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            linearLayout.setVisibility(View.INVISIBLE);
                            imageButton.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // show flips immediately, not when the animation ends. A fast second tap
                    // therefore starts the opposite animation at once.
                    show = false;
                }else{
                    // Show branch mirrors the hide branch: the bar and back button become VISIBLE
                    // at the end of the "visable" animation, and img_vis returns to full alpha
                    // with the "on" icon.
                    animation = AnimationUtils.loadAnimation(show_image.this, R.anim.visable);
                    Animation animation2 = AnimationUtils.loadAnimation(show_image.this, R.anim.visable_nos);
                    LinearLayout linearLayout=(LinearLayout)findViewById(R.id.lin_buttons);
                    ImageButton imageButton=(ImageButton)findViewById(R.id.img_back);
                    linearLayout.startAnimation(animation);
                    imageButton.startAnimation(animation);
                    img_vis.startAnimation(animation2);
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            img_vis.setAlpha((float) 1.0);
                            img_vis.setImageResource(R.drawable.ic_visibility_black_24dp);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            linearLayout.setVisibility(View.VISIBLE);
                            imageButton.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    show = true;
                }
            }
        });



    }

    /**
     * Behaves like pressing back, which leaves this screen.
     */
    public void close_ac(View view) {
        super.onBackPressed();
    }

    /**
     * On API 24+ this moves the menu from the first level to the wallpaper targets. The
     * first-level rows slide left while imageButton2 rotates into imageButton3, then the three
     * target rows slide in from the right. Below API 24 the per-screen flags are unavailable, so
     * it applies the wallpaper at once through case 3 and closes the menu.
     */
    public void set_wallpaper(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            animation = AnimationUtils.loadAnimation(this,R.anim.anim_alpha_and_move_left);
            lin_set_wallpaper_show.startAnimation(animation);
            lin_dawnloads_show.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Inside these callbacks, "animation" is the callback parameter, not the
                    // field. Assigning it here and in onAnimationEnd leaves the field pointing at
                    // the slide animation.
                    animation=AnimationUtils.loadAnimation(show_image.this,R.anim.anim_rotate3);
                    imageButton2.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imageButton2.setVisibility(View.INVISIBLE);
                            imageButton3.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE rather than INVISIBLE frees the first-level space so the three target
                    // rows can take it.
                    lin_set_wallpaper_show.setVisibility(View.GONE);
                    lin_dawnloads_show.setVisibility(View.GONE);
                    lin_ki_and_ra_show.setVisibility(View.VISIBLE);
                    lin_ra_show.setVisibility(View.VISIBLE);
                    lin_kafil_show.setVisibility(View.VISIBLE);
                    animation=AnimationUtils.loadAnimation(show_image.this,R.anim.anim_alpha_and_move_right);
                    lin_ki_and_ra_show.startAnimation(animation);
                    lin_ra_show.startAnimation(animation);
                    lin_kafil_show.startAnimation(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }else{
            set_wallpaper_back(3);
            rotate(true);
        }
    }
    /**
     * r == false opens the menu: imageButton1 rotates and is replaced by imageButton2, and the
     * first-level rows become visible before sliding in. r == true closes it: imageButton2 rotates
     * back to imageButton1, and the first-level rows animate out and end INVISIBLE. Both branches
     * load a second animation into the field after attaching the button listener. The earlier
     * listener keeps working because it belongs to the earlier Animation object.
     */
    private void rotate(boolean r){
        if (!r){
            animation= AnimationUtils.loadAnimation(this,R.anim.anim_rotate);
            imageButton1.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageButton1.setVisibility(View.INVISIBLE);
                    imageButton2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation= AnimationUtils.loadAnimation(this,R.anim.for_show_image_btn);
            // The rows are made visible before the animation starts, otherwise the entrance would
            // run on views that cannot be seen.
            lin_set_wallpaper_show.setVisibility(View.VISIBLE);
            lin_dawnloads_show.setVisibility(View.VISIBLE);
            lin_set_wallpaper_show.startAnimation(animation);
            lin_dawnloads_show.startAnimation(animation);
        }else{
            animation= AnimationUtils.loadAnimation(this,R.anim.anim_rotate2);
            imageButton2.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    imageButton2.setVisibility(View.INVISIBLE);
                    imageButton1.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Close path: only this slide-out animation's end hides the two rows, so they stay
            // visible while animating away.
            animation= AnimationUtils.loadAnimation(this,R.anim.for_show_image_btn2);
            lin_set_wallpaper_show.startAnimation(animation);
            lin_dawnloads_show.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lin_set_wallpaper_show.setVisibility(View.INVISIBLE);
                    lin_dawnloads_show.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Closes the menu from the first level.
     */
    public void row_dawn(View view) {
        rotate(true);
    }

    /**
     * Opens the menu to the first level.
     */
    public void row_up(View view) {
        rotate(false);
    }
    /**
     * Reverse of set_wallpaper's API 24+ path: imageButton3 rotates back to imageButton2, the
     * target rows slide left, and once they finish the first-level rows slide back in. The same
     * sequence runs after a per-screen wallpaper is applied.
     */
    private void row_left_m() {
        animation=AnimationUtils.loadAnimation(this,R.anim.anim_rotate4);
        imageButton3.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageButton3.setVisibility(View.INVISIBLE);
                imageButton2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation=AnimationUtils.loadAnimation(this,R.anim.anim_alpha_and_move_left);
        lin_ki_and_ra_show.startAnimation(animation);
        lin_ra_show.startAnimation(animation);
        lin_kafil_show.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // lin_ki_and_ra_show becomes INVISIBLE while the other two become GONE, so it
                // keeps its space in the layout.
                lin_ki_and_ra_show.setVisibility(View.INVISIBLE);
                lin_ra_show.setVisibility(View.GONE);
                lin_kafil_show.setVisibility(View.GONE);
                lin_set_wallpaper_show.setVisibility(View.VISIBLE);
                lin_dawnloads_show.setVisibility(View.VISIBLE);
                animation=AnimationUtils.loadAnimation(show_image.this,R.anim.anim_alpha_and_move_right);
                lin_set_wallpaper_show.startAnimation(animation);
                lin_dawnloads_show.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public void row_left(View view) {
        row_left_m();
    }

    /**
     * From API 23 the storage permission is checked at run time. If it is missing, checkper2 asks
     * for it and saving resumes in onRequestPermissionsResult. Otherwise the folders are created
     * and the image is saved directly.
     */
    public void dawnload_image(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                checkper2();
            }else {
                filess();
                dawnload();
            }
        }else{
            filess();
            dawnload();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 is the request code checkper2 uses, so only that request's result is handled here.
        if (requestCode == 101) {
            try {
                // A granted result finishes the save that triggered the request. A denial shows a
                // dialog whose positive button asks again and whose negative button does nothing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    filess();
                    dawnload();
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setTitle(getResources().getString(R.string.Sorry));
                    b.setMessage(getResources().getString(R.string.permission));
                    b.setPositiveButton(getResources().getString(R.string.Question_again)
                            , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkper2();
                        }
                    });
                    b.setNegativeButton(getResources().getString(R.string.Refusal),null);
                    b.show();
                }
            }catch (Exception e){
                checkper2();
            }
        }
    }

    /**
     * Saves the displayed bitmap as a quality 100 JPEG at <external
     * storage>/my_massanger/my_massanger<key>a.jpeg, then registers it in MediaStore. With key
     * "k1" the file is my_massangerk1a.jpeg. Saving the same key again opens the same file name
     * and overwrites it. On success the menu closes and a snackbar confirms. Any failure, such as
     * the drawable not being a BitmapDrawable, is reported as a toast with the exception message.
     */
    public void dawnload() {
            try {
                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                File sdcard = Environment.getExternalStorageDirectory();
                File folder = new File(sdcard.getAbsoluteFile() + "/my_massanger"); //folder name
                folder.mkdirs();
                File file = new File(folder, "my_massanger" + key+"a" + ".jpeg");
                FileOutputStream fos = new FileOutputStream(file);
                // The nested finally closes the stream even if compress or flush throws. The outer
                // catch then reports the error.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The MediaStore row records the capture time, the JPEG MIME type and a path built
                // from the same name as the written file.
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, "/sdcard/my_massanger/my_massanger" + key +"a" + ".jpeg");
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                rotate(true);
                Snackbar.make(rel_s, getResources().getString(R.string.Saved), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * Requests WRITE_EXTERNAL_STORAGE with code 101 only when it is not yet granted and the device
     * is on API 23+, where requestPermissions exists.
     */
    private void checkper2() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
            }
        }
    }



    /**
     * Makes sure the app-private "my_massanger" directory and the external "my_massanger" folder
     * exist before dawnload writes. If the external folder cannot be created, this only logs it,
     * and the later FileOutputStream reports the error.
     */
    private void filess() {
        File dir = getDir("my_massanger", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File sdCard = Environment.getExternalStorageDirectory();
        File dir2 = new File(sdCard, "my_massanger");
        if ((!dir2.exists() && !dir2.mkdirs())) {
            Log.d("App", "failed to create directory");
        }
    }
    /**
     * i selects the target: 0 is the home screen only and 1 is the lock screen only, both needing
     * API 24 for the flag overload and doing nothing below it. 2 applies to every screen and
     * returns the menu from the target rows. Any other value, as used below API 24 by
     * set_wallpaper, also applies everywhere but leaves the menu alone, because that caller closes
     * it itself. Each success shows a different applied message, and failures show the exception
     * message.
     */
    private void set_wallpaper_back(int i) {
        try{
            bitmap=((BitmapDrawable)img.getDrawable()).getBitmap();
            WallpaperManager manager=WallpaperManager.getInstance(getApplicationContext());
            if (i==0){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    // null crop hint means the whole bitmap is used, and true lets the system keep
                    // a backup of it.
                    manager.setBitmap(bitmap,null,true,WallpaperManager.FLAG_SYSTEM);
                    row_left_m();
                    Snackbar.make(rel_s,getResources().getString(R.string.applied1),Snackbar.LENGTH_LONG).show();
                }
            }else if(i==1){
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    manager.setBitmap(bitmap,null,true,WallpaperManager.FLAG_LOCK);
                    row_left_m();
                    Snackbar.make(rel_s,getResources().getString(R.string.applied2),Snackbar.LENGTH_LONG).show();
                }
            }else if (i==2){
                manager.setBitmap(bitmap);
                row_left_m();
                Snackbar.make(rel_s,getResources().getString(R.string.applied3),Snackbar.LENGTH_LONG).show();
            }else{
                manager.setBitmap(bitmap);
                Snackbar.make(rel_s,getResources().getString(R.string.applied4),Snackbar.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Snackbar.make(rel_s,e.getMessage(),Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Lock screen only (case 1).
     */
    public void set_lock(View view) {
        set_wallpaper_back(1);
    }

    /**
     * Home screen only (case 0).
     */
    public void set_main_screen(View view) {
        set_wallpaper_back(0);
    }

    /**
     * All screens, then returns to the first menu level (case 2).
     */
    public void set_main_and_lock_screen(View view) {
        set_wallpaper_back(2);
    }
}
