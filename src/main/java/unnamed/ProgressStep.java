/*
 * Tracks overall progress as consecutive percent ranges: each setStep starts where the previous
 * ended, and getProgress places the fraction within the range.
 */
package unnamed;

public class ProgressStep
{
	private CharSequence text;
	
	private int start=0, end=0;
	private int span;
	private float fraction;
	
	public void setStep(CharSequence text, int end)
	{
		this.text = text;

		// reset internal fraction
		fraction = 0;
		
		start = this.end;
		this.end = end;
		span = this.end - start;
	}
	
	public int getProgress()
	{
		// Example: range 55 to 70 at fraction 0.5 gives 55 + 8 = 63.
		return start + (int) (fraction * span + 0.5f);
	}
	
	public CharSequence getText()
	{
		return text;
	}
	
	/**
	 * @param fraction 0-1
	 */
	public ProgressStep setFraction(float fraction)
	{
		this.fraction = fraction;
		return this;
	}
}
