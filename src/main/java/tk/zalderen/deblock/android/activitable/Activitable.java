package tk.zalderen.deblock.android.activitable;

/**
 * Contract for a screen: preload in init, logic in reload, drawing in render.
 */
public interface Activitable
{
  /**
   * May be used to preload assets.
   */
  public void init();
  /**
   * Runtime logic goes here, e.g. incrementing timers.
   */
  public void reload();
  /**
   * Rendering goes here.
   * 
   * @param mtrxProjection the projection matrix
   * @param mtrxView the view matrix
   * @param mtrxProjectionAndView the product of previous two matrices
   */
  public void render(float[] mtrxProjection, float[] mtrxView, float[] mtrxProjectionAndView);
}
