package com.evletix.tpaiface.v1908.ocr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.tensorflow.lite.Interpreter;

/**
 * Subclasses give the input size, model path and pixel packing. Output buffers are fixed at 750
 * rows: 8 location values and 2 confidence values per row.
 */
public abstract class ImageClassifier {

  private static final String TAG = "TfLiteCameraDemo";

  /** Dimensions of inputs. */
  private static final int DIM_BATCH_SIZE = 1;

  private static final int DIM_PIXEL_SIZE = 3;

  private static final int RESULTS_TO_SHOW = 3;

  private static final float GOOD_PROB_THRESHOLD = 0.3f;

  private static final int SMALL_COLOR = 0xffddaa88;

  /** Preallocated buffers for storing image data in. */
  private int[] intValues = new int[getImageSizeX() * getImageSizeY()];

  /** Options for configuring the Interpreter. */
  private final Interpreter.Options tfliteOptions = new Interpreter.Options();

  /** The loaded TensorFlow Lite model. */
  private MappedByteBuffer tfliteModel;

  /** Labels corresponding to the output of the vision model. */
  private List<String> labelList;

  /** Input image data and output buffers of the model. */
  protected float[][][][] imgData = null;
  protected float[][][] y_pred_loc = null;
  protected float[][][] y_pred_conf_s = null;

    private static final float FILTER_FACTOR = 0.4f;

  /**
   * The comparator sorts in ascending order, so the head of the queue is the lowest-scoring entry.
   */
  private PriorityQueue<Map.Entry<String, Float>> sortedLabels =
      new PriorityQueue<>(
          RESULTS_TO_SHOW,
          new Comparator<Map.Entry<String, Float>>() {
            @Override
            public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
              return (o1.getValue()).compareTo(o2.getValue());
            }
          });


  /** An instance of the driver class to run model inference with Tensorflow Lite. */
  protected Interpreter tflite;

  /**
   * Initializes a {@code ImageClassifier}.
   *
   * @param model_path path of the model file
   */
  ImageClassifier(String model_path) throws IOException {
    tfliteModel = loadModelFile(model_path);
    tflite = new Interpreter(tfliteModel, tfliteOptions);
    labelList = loadLabelList();
    imgData =
        new float[DIM_BATCH_SIZE][getImageSizeX()][getImageSizeY()][DIM_PIXEL_SIZE];
    // These shapes must match the model's output tensors, or runInference cannot copy results into
    // them.
    y_pred_loc = new float[DIM_BATCH_SIZE][750][8];
    y_pred_conf_s = new float[DIM_BATCH_SIZE][750][2];
    Log.d(TAG, "Created a Tensorflow Lite Image Classifier.");
  }

  /**
   * Writes one line per row, for example "0:" then 8 location values then 2 confidence values,
   * each followed by a comma. That is 750 lines per frame.
   */
  void print_output(){
      StringBuilder sb = new StringBuilder();
      for (int i=0;i<750;i++){
          sb.append(String.valueOf(i));
          sb.append((":"));
          for (int j=0;j<8;j++){
              sb.append(String.valueOf(y_pred_loc[0][i][j]));
              sb.append(",");
          }
          for (int j=0;j<2;j++){
              sb.append(String.valueOf((y_pred_conf_s[0][i][j])));
              sb.append(",");
          }
          sb.append("\n");
      }
      Log.i(TAG,"print_output: \n"+sb.toString());
  }

  /** Classifies a frame. */
    public void classifyFrame(Bitmap bitmap, SpannableStringBuilder textToShow) {

        // When the bitmap already has the target size, this can return the same object. The
        // finally block checks for that so the caller's bitmap is never recycled.
        Bitmap bitmap_tmp = Bitmap.createScaledBitmap(bitmap, getImageSizeX(), getImageSizeY(), true);

        // Run the inference call.
        try{
            printTopKLabels(textToShow);

            if (tflite == null) {
                Log.e(TAG, "Image classifier has not been initialized; Skipped.");
                textToShow.append(new SpannableString("Uninitialized Classifier."));
            }

            convertBitmapToByteBuffer(bitmap_tmp);

            // Only runInference is timed. Pixel conversion and filtering are not included in the
            // "ms" figure shown.
            long startTime = SystemClock.uptimeMillis();
            runInference();
            long endTime = SystemClock.uptimeMillis();
            Log.d(TAG, "Timecost to run model inference: " + Long.toString(endTime - startTime));

            applyFilter();

            // Print the inference time.
            SpannableString resultsToShow = new SpannableString((endTime - startTime) + " ms");
            resultsToShow.setSpan(
                    new ForegroundColorSpan(Color.LTGRAY), 0, resultsToShow.length(), 0);
            textToShow.append(resultsToShow);
            print_output();

        }finally {
            if (bitmap_tmp != bitmap && !bitmap_tmp.isRecycled()) {
                bitmap_tmp.recycle();
            }

        }

    }

  /**
   * Get the image size along the x axis.
   *
   * @return
   */
  protected abstract int getImageSizeX();

  /**
   * Get the image size along the y axis.
   *
   * @return
   */
  protected abstract int getImageSizeY();

  protected abstract String getModelPath();

    /**
     * Get the path of the label file.
     *
     * @return
     */
    protected abstract String getLabelPath();


  /**
   * Get the number of bytes that is used to store a single color channel value.
   *
   * @return
   */
  protected abstract int getNumBytesPerChannel();

  /**
   * Add pixelValue to the input data.
   *
   * @param x
   * @param y
   * @param pixelValue
   */
  protected abstract void addPixelValue(int x, int y, int pixelValue);


  /** Runs inference. */
  protected abstract void runInference();


    void applyFilter() {
    }

    /**
     * Options only take effect when an interpreter is built. After close(), tflite is null, so
     * settings are stored but no interpreter is rebuilt.
     */
    private void recreateInterpreter() {
        if (tflite != null) {
            tflite.close();
            tflite = new Interpreter(tfliteModel, tfliteOptions);
        }
    }

    public void setUseNNAPI(Boolean nnapi) {
        tfliteOptions.setUseNNAPI(nnapi);
        recreateInterpreter();
    }

    public void setNumThreads(int nt) {
        tfliteOptions.setNumThreads(nt);
        recreateInterpreter();
    }

  /** Closes tflite to release resources. */
  public void close() {
    tflite.close();
    tflite = null;
    tfliteModel = null;
  }

  /** Returns an empty label list. */
  private List<String> loadLabelList() throws IOException {
    List<String> labelList = new ArrayList<>();
    return labelList;
  }

  /** Memory-map the model file at the given path. */
  private MappedByteBuffer loadModelFile(String model_path) throws IOException {
    File model_file= new File(model_path);
    FileInputStream inputStream = new FileInputStream(model_path);
    try {
      FileChannel fileChannel = inputStream.getChannel();
      long startOffset = 0;
      long declaredLength = model_file.length();
      return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    } finally {
      inputStream.close();
    }
  }


  /** Writes image pixels into the input data via {@link #addPixelValue}. */
  private void convertBitmapToByteBuffer(Bitmap bitmap) {
    // With no input array, nothing is written and inference runs on whatever the buffer already
    // holds.
    if (imgData == null) {
      return;
    }
    bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

    long startTime = SystemClock.uptimeMillis();
    int pixel = 0;
    // The pixel counter advances fastest along j, so addPixelValue(i, j) gets intValues[i *
    // getImageSizeY() + j]. With Y = 3, (1, 2) reads index 5.
    for (int i = 0; i < getImageSizeX(); ++i) {
      for (int j = 0; j < getImageSizeY(); ++j) {
        final int val = intValues[pixel++];
        addPixelValue(i, j, val);
      }
    }
    long endTime = SystemClock.uptimeMillis();
    Log.d(TAG, "Timecost to put values into ByteBuffer: " + Long.toString(endTime - startTime));
  }

  private void printTopKLabels(SpannableStringBuilder textToShow) {
  }
}
