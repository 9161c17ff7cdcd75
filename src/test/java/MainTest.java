/*
 * Tests Main by starting Main.main on its own thread, polling for the dialog it shows, acting on
 * that dialog and then checking what it printed to standard output. Main.GetServer is also checked
 * against files written at the JFSE2, JFSE and DMP paths. After each test, nettoyer restores
 * os.name and deletes those files, so no test sees another's files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MainTest {

	// Sous Linux, les chemins Windows de Veriflecteursv sont des noms de fichiers relatifs
	static final String JFSE = "C:\\MEDI2000\\JFSE\\Lecteur\\lecteurSV.xml";
	static final String JFSE2 = "C:\\MEDI2000\\JFSE2\\Lecteur\\lecteurSV.xml";
	static final String DMP = "C:\\MEDI2000\\DMP\\Lecteur\\ConnecteurSurgica.ini";
	/**
	 * Read when the instance is created, before any test changes it, so nettoyer can restore the
	 * real value.
	 */
	final String osName = System.getProperty("os.name");

	@After
	public void nettoyer() {
		System.setProperty("os.name", osName);
		new File(JFSE).delete();
		new File(JFSE2).delete();
		new File(DMP).delete();
	}

	/**
	 * Receives the dialog found by lancer and may throw, so assertions and invokeAndWait can run
	 * inside it.
	 */
	interface Action {
		void sur(JDialog dlg) throws Exception;
	}

	/** Lance Main.main sur un thread, agit sur la popup affichée et renvoie ce qui a été imprimé. */
	static String lancer(Action action, final String... args) throws Exception {
		PrintStream sortie = System.out;
		ByteArrayOutputStream capture = new ByteArrayOutputStream();
		System.setOut(new PrintStream(capture, true));
		try {
			Thread t = new Thread(() -> Main.main(args));
			t.start();
			JDialog dlg = null;
			// Polls every 50 ms for up to 200 tries, about 10 seconds; if no dialog shows, the
			// action receives null.
			for (int i = 0; dlg == null && i < 200; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					// Only a visible JDialog counts, and if several are showing, the last one
					// listed wins.
					if (w instanceof JDialog && w.isShowing()) dlg = (JDialog) w;
				}
			}
			action.sur(dlg);
			// Waits up to 10 seconds for main to print; if it has not finished, whatever was
			// captured so far is returned.
			t.join(10000);
			return capture.toString();
		} finally {
			System.setOut(sortie);
		}
	}

	/**
	 * Depth-first search that returns the first component of the given type, descending into
	 * nested containers, or null if none.
	 */
	static <T> T trouver(Container c, Class<T> type) {
		for (Component e : c.getComponents()) {
			if (type.isInstance(e)) return type.cast(e);
			if (e instanceof Container) {
				T t = trouver((Container) e, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void fermer(final JDialog dlg) throws Exception {
		// Sends WINDOW_CLOSING on the event thread, as if the user closed the dialog without
		// validating.
		SwingUtilities.invokeAndWait(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
	}

	static void ecrire(String chemin, String contenu) throws IOException {
		try (FileWriter fw = new FileWriter(chemin)) {
			fw.write(contenu);
		}
	}

	@Test
	public void laSaisieValideeEstImprimee() throws Exception {
		String sortie = lancer(dlg -> {
			assertEquals("Connexion", dlg.getTitle());
			assertEquals("<html>Ligne 1<br/>Ligne 2</html>", trouver(dlg, JLabel.class).getText());
			// Largeur en hexadécimal décodée par Integer.decode
			assertEquals(40, trouver(dlg, JTextField.class).getColumns());
			// Typing and clicking run on the event dispatch thread.
			SwingUtilities.invokeAndWait(() -> {
				trouver(dlg, JTextField.class).setText("srv-saisi");
				trouver(dlg, JButton.class).doClick();
			});
		}, "Connexion", "Ligne 1\nLigne 2", "x", "0x28");
		assertEquals("srv-saisi" + System.lineSeparator(), sortie);
	}

	@Test
	public void sansFichierGetServerEchoueEtLaReponseEstVide() throws Exception {
		assertThrows(FileNotFoundException.class, Main::GetServer);
		String sortie = lancer(dlg -> {
			// Largeur non numérique : 25 colonnes
			assertEquals(25, trouver(dlg, JTextField.class).getColumns());
			fermer(dlg);
		}, "T", "M", "x", "large");
		// Closed without an answer and with no server file, only a line separator is printed.
		assertEquals(System.lineSeparator(), sortie);
	}

	@Test
	public void leServeurVientDuPremierFichierValable() throws Exception {
		System.setProperty("os.name", "Linux (win)");
		ecrire(JFSE2, "<hostname>srv-jfse2</hostname>\n");
		ecrire(JFSE, "  <hostname>srv-jfse</hostname>\n");
		// When both files are valid, JFSE2 is the one read.
		assertEquals("srv-jfse2", Main.GetServer());

		ecrire(JFSE2, "<hostname>NomServerJfse</hostname>\n");
		// Once JFSE2 holds NomServerJfse, GetServer returns the JFSE hostname instead.
		assertEquals("srv-jfse", Main.GetServer());
		// Fermée sans réponse, la popup imprime le serveur lu
		assertEquals("srv-jfse" + System.lineSeparator(), lancer(MainTest::fermer, "T", "M"));

		new File(JFSE2).delete();
		new File(JFSE).delete();
		// Fichier du connecteur ordinaire, non exécutable
		ecrire(DMP, "PORT=1\nHOST=srv-dmp\n");
		// With both lecteur files gone, the HOST value from the DMP file is returned.
		assertEquals("srv-dmp", Main.GetServer());
	}
}
