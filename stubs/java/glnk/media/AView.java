package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/*
 * Stand-in for the camera SDK's video view: a plain View that draws the last frame its
 * AViewRenderer gave it, through the renderer's matrix.
 */
public class AView extends View {
	private volatile Bitmap frame;
	private volatile Matrix matrix;

	public AView(Context context) {
		super(context);
	}

	void show(Bitmap frame, Matrix matrix) {
		this.frame = frame;
		this.matrix = matrix;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap b = frame;
		if (b != null) {
			canvas.drawBitmap(b, matrix, null);
		}
	}
}
