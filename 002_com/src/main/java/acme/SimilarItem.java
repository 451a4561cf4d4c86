package acme;

/** A node found similar to another: its id, its name and the similarity score (percent). */
public class SimilarItem {

	public final int id;
	public final String name;
	public final int score;

	public SimilarItem(int id, String name, int score) {
		this.id = id;
		this.name = name;
		this.score = score;
	}
}
