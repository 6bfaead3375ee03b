package cmb;

import java.util.Comparator;

/** Orders pick-list entries by their section letter, then by the pinyin of their names. */
public class PinyinComparator implements Comparator<CityItem> {

	private final PinyinHelper pinyin = new PinyinHelper();

	@Override
	public int compare(CityItem a, CityItem b) {
		int result = a.getSortLetters().compareTo(b.getSortLetters());
		return (result != 0) ? result : pinyin.getPinyin(a.getName()).compareTo(pinyin.getPinyin(b.getName()));
	}
}
