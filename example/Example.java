import com.norrito.platform.globalization.Globalization;
import com.norrito.platform.globalization.LocaleType;
import com.norrito.platform.model.TableModel;

/** Stores a text, reads it back filled, and shows the root table model. */
public class Example {
	public static void main(String[] args) throws Exception {
		Globalization.setGlData("hello", LocaleType.Suffix.EN, "Hello {name}, {count} new messages");
		System.out.println(Globalization.getSysGl("hello", LocaleType.ENGLISH, "Ann", "3"));
		System.out.println("root model: " + TableModel.getRootModel().getRefname());
	}
}
