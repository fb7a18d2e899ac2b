/*
 * Adds to TransformationMethodCompat a setter that takes a flag for whether length changes are
 * allowed.
 */
package logger.iop.com.views;

public interface TransformationMethodCompat2 extends TransformationMethodCompat
{

   public void setLengthChangesAllowed(boolean allowLengthChanges);

}
