package unnamed;

public final class ProxyWidget extends Layer {
	public Touchable target;
	
	/** True when a touch target is attached. */
	public final boolean isVisible() {
		// Visibility depends only on whether a touch target is attached.
		if(target != null) {
			return true;
		}
		return false;
	}

	
}
