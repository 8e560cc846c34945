/*
 * A live wallpaper that draws a full-screen textured plane and spawns textured particles with
 * OpenGL ES 1.0. onCreateEngine builds a DeepEngine, which creates a DeepRenderer and draws only
 * on request; each onDrawFrame reposts a 17 ms Handler callback that requests the next frame, so
 * drawing continues until release removes it. Touch moves and per-frame random rolls both push
 * particles into the renderer's ParticleSystem. Preference reads write static fields (touch
 * toggle, minimum frame time, glitter size and frequency) that the engine and renderer both read.
 * ScreenWidth and ScreenHeight are set by the engine constructor, then overwritten by
 * onSurfaceChanged, and every spawner maps pixels to view space with them.
 */
package com.renrafen.goldfishswiminphonelwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES10;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.CheckBox;

import java.nio.FloatBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class liveWallpaper extends GLWallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {
	static boolean touchToggle = true;
	static boolean randomToggle = true;
	/**
	 * Minimum milliseconds per frame enforced by onDrawFrame's sleep; replaced by 50, 75 or 100
	 * once preferences load.
	 */
	static int performanceSettings = 33;
	static boolean updateObjects = true;
	static boolean updateParticles= true;
	/**
	 * Touch glitter size bounds in hundred-thousandths of a unit; they are divided by 100000 when
	 * a particle is made.
	 */
	static int glitterSizeMin = 3500;
	static int glitterSizeMax = 6500;
	/**
	 * Upper bound of the per-frame random roll in createGlitter and createGlitter3; a smaller
	 * value makes spawns more likely.
	 */
	static int frequencyGlitter = 500;
	static boolean IS_LANDSCAPE = false;
	/**
	 * Horizontal home-screen offset, copied from onOffsetsChanged and forced to 0 in preview.
	 */
	public static float off_x=0.0f;
	public static boolean NewTouch = false;
	CheckBox checkBox;
	public int ScreenWidth;
	public int ScreenHeight;
	Vector4 pref_starColor = new Vector4(0.0f,0.0f,0.0f,1.0f);
	float lastxOffset=.5f;
	float lastxOffsetStep=0.0f;
	int lastxPixelOffset=0;
	float lastyOffset=0.0f;
	float lastyOffsetStep=0.0f;
	int lastyPixelOffset=0;
	float _cameraXOffset = 0.5f;
	float _cameraYOffset = 0.5f;
	float _cameraZOffset = 1.0f;
	/**
	 * Starts equal to _cameraXOffset (0.5) and is replaced by each xOffset that onOffsetsChanged
	 * receives.
	 */
	float _cameraOffsetDesired = _cameraXOffset;
	float screenRatio = 1.0f;
	public float off_y=0.0f;
	boolean IsqHD = false;
	boolean mVisible = false;
	boolean WasPreving = false;
	public boolean SwipeUp;
	public boolean Clockwise;
	public boolean QuickTouch;
	public float mTouchX;
	public float mTouchY;
	public float SaveX;
	public float SaveY;
	public float mInitX;
	public float mInitY;
	public float cmTouchX;
	public float cmTouchY;
	public String Amount;
	float cxPixOffset;
	int xPixOffset;
	int yPixOffset;
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Pinch zoom factor, kept between 0.5 and 1.25 by ScaleListener.
	 */
	private float mScaleFactor = 1.25f;
	public float mScaleTouchX;
	public float mScaleTouchY;
	boolean reloadAssets = false;
	/**
	 * Id of the pointer tracked for pinch focus; INVALID_POINTER_ID (-1) when no finger is down.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	private static final int INVALID_POINTER_ID = -1;

	@Override
	public WallpaperService.Engine onCreateEngine() {
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The listener is registered on the default preferences, while DeepRenderer reads its
		// settings from the file named "WallpaperPrefs".
		Prefs.registerOnSharedPreferenceChangeListener(this);
		return new DeepEngine(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	}

	class DeepEngine extends GLWallpaperService.GLEngine {
		DeepRenderer renderer;
		public DeepEngine(GLWallpaperService glws) {
			super();
			WindowManager w = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			ScreenWidth = d.getWidth();
			ScreenHeight = d.getHeight();
			// The renderer's constructor applies the stored preferences, so the statics hold their
			// loaded values before the first frame.
			renderer = new DeepRenderer(liveWallpaper.this,this);
			mScaleDetector = new ScaleGestureDetector(liveWallpaper.this, new ScaleListener());
			setTouchEventsEnabled(true);
			setRenderer(renderer);
			// In this mode a frame is drawn only when requestRender is called; DeepRenderer's
			// draw_run supplies those calls.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			mTouchX = -1;
			mTouchY = -1;
		}

		@Override
		public void onDestroy(){
			super.onDestroy();
			// release detaches the pending redraw callback and the preference listener before the
			// renderer is dropped.
			if(renderer != null)renderer.release();
			renderer = null;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Preview offsets are not saved, so the home-screen offsets stored here can be
			// replayed by onVisibilityChanged.
			if (!(isPreview())) {
				lastxOffset=xOffset;
				lastyOffset=yOffset;
				lastxOffsetStep=xOffsetStep;
				lastyOffsetStep=yOffsetStep;
				lastxPixelOffset=xPixelOffset;
				lastyPixelOffset=yPixelOffset;
			}
			// A screen is treated as large when either side exceeds 1000 px, e.g. 1080x1920; for
			// large screens the vertical offset is forced to 0.
			if(ScreenWidth<= 1000 && ScreenHeight <= 1000)IsqHD = false;
			else IsqHD = true;
			if(isPreview()){
				yOffset = 0;
				xOffset = 0;
			}
			float desired_y = yOffset;
			if(IsqHD)desired_y=0.0f;
			_cameraOffsetDesired = xOffset;
			off_x=_cameraOffsetDesired;
			off_y=desired_y;
			xPixOffset=xPixelOffset;
			yPixOffset=yPixelOffset;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// All touch handling, including glitter from finger moves, is skipped when the touch
			// preference is off.
			if(touchToggle){
				mScaleDetector.onTouchEvent(event);
				try {
					// Holds the calling thread for 15 ms on each touch event while touch is
					// enabled.
					Thread.sleep(15);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(event.getAction() == MotionEvent.ACTION_CANCEL){
					mActivePointerId = INVALID_POINTER_ID;
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					SaveX = event.getRawX();
					SaveY = event.getRawY();
					mActivePointerId = INVALID_POINTER_ID;
				}
				if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP){
					// Extracts which pointer lifted from the action bits; the active pointer moves
					// to the other of the first two pointers (index 0 or 1).
					int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if(pointerId == mActivePointerId){
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						mScaleTouchX = event.getX(newPointerIndex);
						mScaleTouchY = event.getY(newPointerIndex);
						mActivePointerId = event.getPointerId(newPointerIndex);
					}
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mInitX = event.getRawX();
					mInitY = event.getRawY();
					mActivePointerId = event.getPointerId(0);
				}else if (event.getAction()==MotionEvent.ACTION_MOVE){
					// touchWait counts up and resets at 2, so three particles are spawned on every
					// second move event, e.g. moves 2, 4, 6.
					touchWait++;
					if (touchWait > 1){
						mInitX = event.getRawX();
						mInitY = event.getRawY();
						// Size is min plus a random share of (max - min), scaled down; with Medium
						// (5500 to 8500) it falls between 0.055 and 0.085.
						renderer.createParticle2(mInitX, mInitY, (float) ((glitterSizeMin+Math.random()*(glitterSizeMax- glitterSizeMin))/100000f), 1,3.75f, true);
						renderer.createParticle2(mInitX, mInitY, (float) ((glitterSizeMin+Math.random()*(glitterSizeMax- glitterSizeMin))/100000f), 0,3.75f, true);
						renderer.createParticle2(mInitX, mInitY, (float) ((glitterSizeMin+Math.random()*(glitterSizeMax- glitterSizeMin))/100000f), 0,3.75f, true);
						touchWait = 0;
					}
				}
				// Set on the first event while touch is enabled and never cleared here.
				if(NewTouch == false){
					NewTouch = true;
				}
			}
		}
		int touchWait = 0;

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				Log.v("[Ink-Engine]","Wallpaper Resume");
				super.onResume();
				// Makes the next onDrawFrame unload and reload every texture.
				liveWallpaper.this.reloadAssets = true;
			} else {
				super.onPause();
				Log.v("[Ink-Engine]","Wallpaper Paused");
			}
			// Replays the last saved home-screen offsets so the view position is reapplied after
			// visibility changes.
			onOffsetsChanged(lastxOffset,lastyOffset,lastxOffsetStep,lastyOffsetStep,lastxPixelOffset,lastyPixelOffset);
		}
		private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScaleFactor *= detector.getScaleFactor();
				// Multiplies the factor by each pinch step, then clamps it, e.g. 1.25 * 1.2 = 1.5
				// becomes 1.25.
				mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 1.25f));
				return true;
			}
		}
	}
	/**
	 * Owns the particle and object managers, spawns particles each frame and throttles the frame
	 * rate; it also listens to "WallpaperPrefs" and applies changes at once.
	 */
	public class DeepRenderer implements GLWallpaperService.Renderer, SharedPreferences.OnSharedPreferenceChangeListener {
		int TTL = 250;
		int SPAWNINTERVAL = 1;
		int SpawnTimeInterval = 5;
		String DTheme = "HMP";
		int SpawnParticalAmount = 250;
		float MAXROTVEL = 0.72f;
		float wind = 0f;
		float rad = 0f;
		float rotval = 0f;
		float bgcolorcounter = .5f;
		int startTime = 0;
		int endTime = 0;
		long lastFpsTime = 0;
		long dt = 0;
		int frameCounter = 0;
		final GlobalTime _time = new GlobalTime();
		GlobalTime globalTime = new GlobalTime();
		TextureManager mtextureManager;
		MeshManager mmeshManager;
		ObjectManager objectManager = new ObjectManager();
		ParticleSystem particleSystem = new ParticleSystem();
		FloatBuffer mFVertexBuffer;
		GLWallpaperService.GLEngine gl_surface_view;
		FloatBuffer mTexBuffer;
		Context mContext;
		static final int VERTS = 4;
		FloatBuffer vertexBuffer; // buffer holding the vertices
		float fw = 1f;
		float fh = 1f;
		Random random;
		private SharedPreferences mPrefs;
		Handler draw_handler = new Handler();
		/**
		 * Requests one redraw; onDrawFrame reposts it each frame, and that is what keeps a
		 * when-dirty engine animating.
		 */
		private final Runnable draw_run = new Runnable() {
			public void run() {
				gl_surface_view.requestRender();
			}
		};

		public DeepRenderer(Context context,GLWallpaperService.GLEngine glsv) {
			mContext = context;
			gl_surface_view = glsv;
			mPrefs = context.getSharedPreferences("WallpaperPrefs", MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// Passing a null key loads every setting once before the first frame.
			onSharedPreferenceChanged(mPrefs, null);
			this.startTime = ((int)System.currentTimeMillis());
			this.wind = 1f;
			this.rad = 0;
			this.rotval=0;
			mtextureManager = new TextureManager(context);
			mmeshManager = new MeshManager(context);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Load the textures
			Log.v("[Ink-Engine]","SurfaceCreated");
			TextureManager.loadTextures(gl);
			GLES10.glDisable(GLES10.GL_DITHER);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_FASTEST);
			GLES10.glClearColor(0f, 0f, 0f, 1f);
			GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, 1);
			GLES10.glEnable(GLES10.GL_BLEND);
			// Source colour is added unscaled and the destination is scaled by 1 - source alpha,
			// i.e. premultiplied-alpha blending.
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glEnable(GLES10.GL_COLOR_MATERIAL);
			GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE, GLES10.GL_MODULATE);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
			GLES10.glEnableClientState(GLES10.GL_NORMAL_ARRAY);
			GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
			random = new Random();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// Any change marks objects for rebuilding and textures for reloading, whichever key
			// changed.
			updateObjects = true;
			updateParticles = true;
			reloadAssets = true;
			Log.v("[Ink-Engine]","Load Preferences");
			randomToggleFromPrefs(prefs);
			touchToggleFromPrefs(prefs);
			performanceFromPrefs(prefs);
			starColorFromPrefs(prefs);
			glitterSizeFromPrefs(prefs);
			glitterFreqFromPrefs(prefs);
			setupObjects();
		}

		public void touchToggleFromPrefs(SharedPreferences prefs){
			touchToggle = prefs.getBoolean("pref_touchToggle", true);
		}

		public void randomToggleFromPrefs(SharedPreferences prefs){
			randomToggle = prefs.getBoolean("pref_touchRandom", true);
		}

		public void performanceFromPrefs(SharedPreferences prefs) {
			// Unknown strings leave performanceSettings unchanged; the default "MaxPerformance"
			// gives 50 ms per frame.
			String Performance = prefs.getString("pref_performance", "MaxPerformance");
			if(Performance.equalsIgnoreCase("Balanced"))performanceSettings = 75;
			else if(Performance.equalsIgnoreCase("MaxPerformance"))performanceSettings = 50;
			else if(Performance.equalsIgnoreCase("PowerSave"))performanceSettings = 100;
		}

		public void starColorFromPrefs(SharedPreferences prefs){
			// Expects four space-separated floats; any other count keeps the previous colour, and
			// a non-number makes Float.parseFloat throw NumberFormatException.
			String pref_starcolor = prefs.getString("pref_starcolor", "1 1 1 1");
			String[] pref_starcolors = pref_starcolor.split(" ");
			if(pref_starcolors.length==4) {
				float r = Float.parseFloat(pref_starcolors[0]);
				float g = Float.parseFloat(pref_starcolors[1]);
				float b = Float.parseFloat(pref_starcolors[2]);
				float a = Float.parseFloat(pref_starcolors[3]);
				pref_starColor.set(r, g, b, a);
			}
		}

		public void glitterFreqFromPrefs(SharedPreferences prefs){
			// Slow gives the largest roll range (100) and so the fewest spawns; unknown values
			// keep the current frequency.
			String Frequency = prefs.getString("pref_physics_rotation", "Medium");
			if(Frequency.equalsIgnoreCase("Slow"))frequencyGlitter = 100;
			else if(Frequency.equalsIgnoreCase("Medium"))frequencyGlitter = 50;
			else if(Frequency.equalsIgnoreCase("Fast"))frequencyGlitter = 35;
		}

		public void glitterSizeFromPrefs(SharedPreferences prefs){
			String Size = prefs.getString("pref_physics_coresize", "Medium");
			// Unknown sizes keep the current bounds, which start at 3500 to 6500 before any
			// preference is read.
			if(Size.equalsIgnoreCase("Small")){
				glitterSizeMin = 4500;
				glitterSizeMax = 7500;
			}
			else if(Size.equalsIgnoreCase("Medium")){
				glitterSizeMin = 5500;
				glitterSizeMax = 8500;
			}
			else if(Size.equalsIgnoreCase("Large")){
				glitterSizeMin = 7000;
				glitterSizeMax = 10000;
			}
		}

		void createGlitter() {
			try {
				// Rolls 0 to frequencyGlitter - 1 against 60: Slow (100) spawns on 60% of frames,
				// while Medium (50) and Fast (35) always roll below 60 and spawn every frame.
				int randomTrailChance = (int) (Math.random()*(frequencyGlitter));
				if (randomTrailChance < 60){
					int XCoord = (int) ((Math.random() * ScreenWidth));
					// Spawns on the bottom edge, which maps to view y = -1, at a random x; size is
					// 0.045 to 0.075.
					int YCoord = ScreenHeight;
					createParticle2(XCoord, YCoord, (float) ((4500+Math.random()*(3000))/100000f), 1,2.5f, true);
				}
			}catch (Exception e) {
			}
		}

		void createGlitter3() {
			try {
				int randomTrailChance = (int) (Math.random()*(frequencyGlitter));
				// With Medium (50) the roll is below 3 on 6% of frames.
				if (randomTrailChance < 3){
					// x = -800 maps to a point left of the visible -1 edge; the large size of
					// about 2.0 lets the plane still cover the screen.
					int XCoord = -800;
					int YCoord = ScreenHeight/2;
					createParticle3(XCoord, YCoord, (float) ((200500+Math.random()*(3000))/100000f), 3,20.5f, true);
				}
			}catch (Exception e) {
			}
		}

		void createGlitter11() {
			try {
				// The roll is 0 to 119 and only 0 passes, so each of these spawners fires on about
				// one frame in 120.
				int randomTrailChance = (int) (Math.random()*(120));
				if (randomTrailChance < 1){
					int XCoord = (int) ((Math.random() * ScreenWidth));
					int YCoord = (int) (Math.random() * ScreenHeight);
					createParticle11(XCoord, YCoord, (float) ((0+Math.random()*(3000))/100000f), 5,50.5f, true);
				}
			}catch (Exception e) {
			}
		}

		void createGlitter13() {
			try {
				int randomTrailChance = (int) (Math.random()*(120));
				if (randomTrailChance < 1){
					int XCoord = (int) ((Math.random() * ScreenWidth));
					int YCoord = (int) (Math.random() * ScreenHeight);
					createParticle13(XCoord, YCoord, (float) ((0+Math.random()*(3000))/100000f), 5,50.5f, true);
				}
			}catch (Exception e) {
			}
		}

		void createGlitter12() {
			try {
				int randomTrailChance = (int) (Math.random()*(120));
				if (randomTrailChance < 1){
					int XCoord = (int) ((Math.random() * ScreenWidth));
					int YCoord = (int) (Math.random() * ScreenHeight);
					createParticle12(XCoord, YCoord, (float) ((0+Math.random()*(3000))/100000f), 6,50.5f, true);
				}
			}catch (Exception e) {
			}
		}

		void createGlitter14() {
			try {
				int randomTrailChance = (int) (Math.random()*(120));
				if (randomTrailChance < 1){
					int XCoord = (int) ((Math.random() * ScreenWidth));
					int YCoord = (int) (Math.random() * ScreenHeight);
					createParticle14(XCoord, YCoord, (float) ((0+Math.random()*(3000))/100000f), 6,50.5f, true);
				}
			}catch (Exception e) {
			}
		}

		/**
		 * Maps pixels to the -1..1 view space: with width 1080, x = 270 gives (0.25 * 2) - 1 =
		 * -0.5, and y = 0 gives +1 at the top. The y scale is multiplied by width/height
		 * (1080/1920 = 0.5625), so in a tall view the quad is shortened vertically.
		 */
		void createParticle2(float MouseX, float MouseY,float particleSize,int particleDirection,float timeAlive,boolean isColored) {
			float ratio = (float) ScreenWidth / (float) ScreenHeight;
			float ScreenCordsX = ((MouseX/ScreenWidth)*2) - 1 ;
			float ScreenCordsY = (((MouseY/ScreenHeight)*2) - 1) * -1;
			Particles particle = new Particles();
			particle.targetName = "glitter";
			particle.meshName = "planef";
			particle.origin.set(ScreenCordsX, ScreenCordsY, .5f);
			particle.angles.setAngle(90.0f, 1.0f, 0.0f, 0.0f);
			particle.scale.set(particleSize, particleSize*ratio, particleSize);
			particle.direction = particleDirection;
			particle.texName = "star2";
			if (isColored) {
				// The particle holds the same Vector4 object as the preference colour, not a copy.
				particle.color = pref_starColor;
			}
			particle.timeAlive = timeAlive;
			particleSystem.add(particle);
		}

		/**
		 * Same mapping as createParticle2, but the particle uses the "caustics" target and
		 * texture.
		 */
		void createParticle3(float MouseX, float MouseY,float particleSize,int particleDirection,float timeAlive,boolean isColored) {
			float ratio = (float) ScreenWidth / (float) ScreenHeight;
			float ScreenCordsX = ((MouseX/ScreenWidth)*2) - 1 ;
			float ScreenCordsY = (((MouseY/ScreenHeight)*2) - 1) * -1;
			Particles particle = new Particles();
			particle.targetName = "caustics";
			particle.meshName = "planef";
			particle.origin.set(ScreenCordsX, ScreenCordsY, .5f);
			particle.angles.setAngle(90.0f, 1.0f, 0.0f, 0.0f);
			particle.scale.set(particleSize, particleSize*ratio, particleSize);
			particle.direction = particleDirection;
			particle.texName = "caustics";
			if (isColored) {
				particle.color = pref_starColor;
			}
			particle.timeAlive = timeAlive;
			particleSystem.add(particle);
		}

		/**
		 * Same mapping as createParticle2, differing only in texture name; createParticle12 to 14
		 * repeat it with other textures.
		 */
		void createParticle11(float MouseX, float MouseY,float particleSize,int particleDirection,float timeAlive,boolean isColored) {
			float ratio = (float) ScreenWidth / (float) ScreenHeight;
			float ScreenCordsX = ((MouseX/ScreenWidth)*2) - 1 ;
			float ScreenCordsY = (((MouseY/ScreenHeight)*2) - 1) * -1;
			Particles particle = new Particles();
			particle.targetName = "glitter";
			particle.meshName = "planef";
			particle.origin.set(ScreenCordsX, ScreenCordsY, .5f);
			particle.angles.setAngle(90.0f, 1.0f, 0.0f, 0.0f);
			particle.scale.set(particleSize, particleSize*ratio, particleSize);
			particle.direction = particleDirection;
			particle.texName = "shark1";
			if (isColored) {
				particle.color = pref_starColor;
			}
			particle.timeAlive = timeAlive;
			particleSystem.add(particle);
		}

		void createParticle12(float MouseX, float MouseY,float particleSize,int particleDirection,float timeAlive,boolean isColored) {
			float ratio = (float) ScreenWidth / (float) ScreenHeight;
			float ScreenCordsX = ((MouseX/ScreenWidth)*2) - 1 ;
			float ScreenCordsY = (((MouseY/ScreenHeight)*2) - 1) * -1;
			Particles particle = new Particles();
			particle.targetName = "glitter";
			particle.meshName = "planef";
			particle.origin.set(ScreenCordsX, ScreenCordsY, .5f);
			particle.angles.setAngle(90.0f, 1.0f, 0.0f, 0.0f);
			particle.scale.set(particleSize, particleSize*ratio, particleSize);
			particle.direction = particleDirection;
			particle.texName = "shark2";
			if (isColored) {
				particle.color = pref_starColor;
			}
			particle.timeAlive = timeAlive;
			particleSystem.add(particle);
		}

		void createParticle13(float MouseX, float MouseY,float particleSize,int particleDirection,float timeAlive,boolean isColored) {
			float ratio = (float) ScreenWidth / (float) ScreenHeight;
			float ScreenCordsX = ((MouseX/ScreenWidth)*2) - 1 ;
			float ScreenCordsY = (((MouseY/ScreenHeight)*2) - 1) * -1;
			Particles particle = new Particles();
			particle.targetName = "glitter";
			particle.meshName = "planef";
			particle.origin.set(ScreenCordsX, ScreenCordsY, .5f);
			particle.angles.setAngle(90.0f, 1.0f, 0.0f, 0.0f);
			particle.scale.set(particleSize, particleSize*ratio, particleSize);
			particle.direction = particleDirection;
			particle.texName = "shark3";
			if (isColored) {
				particle.color = pref_starColor;
			}
			particle.timeAlive = timeAlive;
			particleSystem.add(particle);
		}

		void createParticle14(float MouseX, float MouseY,float particleSize,int particleDirection,float timeAlive,boolean isColored) {
			float ratio = (float) ScreenWidth / (float) ScreenHeight;
			float ScreenCordsX = ((MouseX/ScreenWidth)*2) - 1 ;
			float ScreenCordsY = (((MouseY/ScreenHeight)*2) - 1) * -1;
			Particles particle = new Particles();
			particle.targetName = "glitter";
			particle.meshName = "planef";
			particle.origin.set(ScreenCordsX, ScreenCordsY, .5f);
			particle.angles.setAngle(90.0f, 1.0f, 0.0f, 0.0f);
			particle.scale.set(particleSize, particleSize*ratio, particleSize);
			particle.direction = particleDirection;
			particle.texName = "shark4";
			if (isColored) {
				particle.color = pref_starColor;
			}
			particle.timeAlive = timeAlive;
			particleSystem.add(particle);
		}

		void setupObjects() {
			// Rebuilds only after a preference change has set updateObjects, so the
			// onSurfaceChanged call does nothing otherwise.
			if (updateObjects) {
				updateObjects = false;
				objectManager.clearObjects();
				float size = 1.0f;
			    // One unit-scale plane centred at the origin, which fills the -1..1 orthographic
			    // view.
			    sObject o = new sObject();
				o.targetName = "grid";
    			o.meshName = "planef";
    			o.origin.set(0f,0f, 0f );
				o.angles.setAngle(90.0f, 1f,0f,0f);
				o.scale.set(size, size, size);
				o.texName = "grid";
				objectManager.add(o);
			}
		}

		/**
		 * A sine pulse with a 100 s period ranging 0 to 5: sec 0 gives 2.5, sec 25 gives 0 and sec
		 * 75 gives 5.
		 */
		float pulseValueForTime(float sec) {
			final float pulsePoint = sec % 100.0f;
			final float pulsePercent = pulsePoint / 100.0f;
			final float pulseInTermsOfPI =(float) ((pulsePercent * 2.0f * Math.PI) - Math.PI);
			final float sinVal = (float) Math.sin( pulseInTermsOfPI );
			return (1.0f + sinVal) / 2.0f * 5.0f;
		}

		void CalculateFrameRate() { 
			long currentTime = System.currentTimeMillis();
			long delay = currentTime - lastFpsTime;
			frameCounter++;
			if (delay > 1000) {
				// Frames per elapsed millisecond times 1000, e.g. 61 frames in 1017 ms gives about
				// 59.98; counter and timestamp reset after each log.
				double FPS = (double) frameCounter / delay * 1000;
				Log.v("[Ink-Engine]", "FPS: " + FPS);
				frameCounter = 0;
				lastFpsTime = currentTime;
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			endTime=((int)System.currentTimeMillis());
			dt=endTime-startTime;
			// Sleeps off the rest of the frame budget, e.g. 50 ms minimum with 20 ms elapsed
			// sleeps 30 ms; slower frames do not sleep.
			if(dt<performanceSettings){
				try {
					Thread.sleep(performanceSettings-dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
			startTime=((int)System.currentTimeMillis()); 	
			if (reloadAssets) { 
				// Frees the old textures first so reloading does not keep two copies.
				TextureManager.unload(gl);
				Log.v("[Ink-Engine]","Loading Assets");
				TextureManager.loadTextures(gl);
				reloadAssets = false;
			}
			GlobalTime.updateTime();
			GLES10.glClearColor(0, 0,0,0);
			// Removing before posting keeps at most one pending redraw, so frames do not pile up.
			draw_handler.removeCallbacks(draw_run);
			draw_handler.postDelayed(draw_run, 17);
			GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT|GLES10.GL_DEPTH_BUFFER_BIT);
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
			GLES10.glLoadIdentity();
			if(QuickTouch){
				QuickTouch = false;
			}
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
			if(randomToggle){
				createGlitter();
			}
			createGlitter3();
			createGlitter11();
			createGlitter13();
			createGlitter12();
			createGlitter14();
			// Objects are drawn before particles, so particles appear over the grid plane.
			objectManager.render(gl,mtextureManager,mmeshManager);
			// Update uses GlobalTime's delta, which updateTime refreshed earlier in this frame.
			objectManager.update(GlobalTime.sTimeDelta, fw, fh,getDisplayDensity());
			particleSystem.render(gl,mtextureManager,mmeshManager);
			particleSystem.update(GlobalTime.sTimeDelta, fw, fh,getDisplayDensity());
			GLES10.glPushMatrix();
			GLES10.glPopMatrix();
			GLES10.glFlush();
			endTime=((int)System.currentTimeMillis()); 
		}
		/**
		 * Returns null for any density other than high, medium or low.
		 */
		String getDisplayDensity() {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int density = metrics.densityDpi;
			String displayDensity = null;
			if (density==DisplayMetrics.DENSITY_HIGH) {
				displayDensity = "HDPI"; 
			}
			else if (density==DisplayMetrics.DENSITY_MEDIUM) {
				displayDensity = "MDPI"; 
			}
			else if (density==DisplayMetrics.DENSITY_LOW) {
				displayDensity = "LDPI"; 
			}
			return displayDensity;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			screenRatio = (width/height);
			ScreenWidth = width;
			ScreenHeight = height;
			// A square surface counts as landscape.
			if(ScreenWidth < ScreenHeight)IS_LANDSCAPE = false;
			else IS_LANDSCAPE = true;
			GLES10.glViewport(0, 0, width, height);
			// fw and fh give the aspect of the longer side to the shorter one, e.g. 1080x1920
			// gives fw 1 and fh about 1.78.
			if (width > height) {
				fw = (float) width / (float) height;
				fh = 1.0f;
			} else {
				fw = 1.0f;
				fh = (float) height / (float) width;
			}
			GLES10.glMatrixMode(GLES10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			// A fixed -1..1 projection on both axes, matching the view space that the particle
			// spawners compute.
			GLES10.glOrthof(-1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
			Log.v("[Ink-Engine]", "ScreenWidth: " + ScreenWidth);
			Log.v("[Ink-Engine]", "ScreenHeight: " + ScreenHeight);
			Log.v("[Ink-Engine]", "ScreenDensity: " + getDisplayDensity());
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
			// Resets the time base after a surface change before any frame is drawn on the new
			// surface.
			GlobalTime.reset();
			setupObjects();
		}
		/**
		 * Stops further redraw requests and preference callbacks; the engine calls this on
		 * destroy.
		 */
		public void release(){
			draw_handler.removeCallbacks(draw_run);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}
}
