package cmb;

/** One entry of the pick-list: its name and the letter of the section it is sorted under. */
public class CityItem {
	private String name = "";
	private String sortLetters = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
