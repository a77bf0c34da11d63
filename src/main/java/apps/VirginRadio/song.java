/*
 * Carries one song's title, album and three links as plain fields: each setter only stores what it
 * is given and each getter returns it, with no checks, so a field stays null until it is set.
 */
package apps.VirginRadio;

/** The song that the radio plays now, as the radio screen shows and links it. */
public class song {
	private String title;
	private String album;
	private String buyUrl;
	private String imgUrl;
	private String shareUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getBuyUrl() {
		return buyUrl;
	}

	public void setBuyUrl(String buyUrl) {
		this.buyUrl = buyUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
}
