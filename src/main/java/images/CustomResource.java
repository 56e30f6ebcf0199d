package images;

import javax.swing.ImageIcon;

/**
 * An image shipped as a resource beside this class.
 */
public class CustomResource {
	private String sName;

	public CustomResource(String sName) {
		this.sName = sName;
	}

	public ImageIcon getImageIcon() {
		return new ImageIcon(CustomResource.class.getResource(sName));
	}
}
