import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Main{

	/**
	 * Affiche une popup d'invite
	 * @param titre Titre de la fenêtre de popup
	 * @param message Texte du message de saisie
	 * @param DefaultResponse Texte par defaut dans le champ de saisie
	 * @param fieldSize Largeur du champ de saisie (en colonnes)
	 * @return La reponse de l'utilisateur ou null (Annuler)
	 */
	public static String InputBox(String titre, String message, String DefaultResponse, Integer fieldSize) {
		// Déclaration des variables
		String result = null;
		
		// Création du panneau de la popup
		JPanel panel = new JPanel();
		// JLabel renders line breaks only as HTML, so newlines become <br/> inside an <html>
		// wrapper.
		message = message.replaceAll("\n", "<br/>");
		message = "<html>" + message + "</html>";
		JLabel label = new JLabel(message);
		final JTextField response = new JTextField(fieldSize);
		if (DefaultResponse != "") {
			response.setText(DefaultResponse);
		}
		panel.add(label);
		panel.add(response);
		final JOptionPane op = new JOptionPane(panel, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION);
		final JDialog dlg = op.createDialog(titre);
		
		// Positionnement sur l'écran
		dlg.setLocationRelativeTo(null);
		dlg.setAlwaysOnTop(true); 
		
		// Ajout d'un "onactivate" au pop up afin d'avoir un focus sur le champ de saisie
		dlg.addWindowFocusListener(new WindowFocusListener() {
		    public void windowLostFocus(WindowEvent arg0) {}
		    // Focus is requested each time the dialog gains focus, so typing goes straight into
		    // the field.
		    public void windowGainedFocus(WindowEvent arg0) {
		    	response.requestFocusInWindow();            
		    }
		});
		
		// Affichage de la boite
		dlg.setVisible(true);
		
		// On recupere la valeur qui a été saisie
		if (op.getValue() != null && op.getValue().equals(0) ) {
			result = response.getText();
		}
		dlg.dispose();
		return result;
	}

	/**
	 * Fonction principale
	 * @param args [Titre, Message, (non utilisé), Taille du champ de saisie]
	 */
	public static void main(String[] args) {
		// Déclaration des variables
		String vTitre = "Titre [1]";
		String vMessage = "Message [2]";
		String vDefaultResponse = "";
		String vUserResponse;
		Integer vSize = 25;
		
		// Initialisation
		if (args.length >= 1) { vTitre = args[0]; }
		if (args.length >= 2) { vMessage = args[1]; }
		// A missing or unreadable server file only prints a stack trace; the default response then
		// stays empty.
		try {vDefaultResponse = GetServer(); } catch (IOException e2) { e2.printStackTrace(); }

		if (args.length >= 4) {
			try {
				// Integer.decode also accepts hex (0x19) and octal (031) widths; any parse error
				// falls back to 25 columns.
				vSize = Integer.decode(args[3]);
			} catch (Exception e) {
				vSize = 25;
			}
		}

		// Affiche une boite de saisie
		vUserResponse = InputBox(vTitre, vMessage, vDefaultResponse, vSize);
		
		// Renvoie la valeur par defaut si aucune saisie n'a été faite
		if (vUserResponse == null || vUserResponse.isEmpty()) {
			// Cancel, closing the dialog or confirming an empty field all print the server name
			// read from the files.
			vUserResponse = vDefaultResponse;
		}
		System.out.println(vUserResponse);
	}
	
	public static String Veriflecteursv() throws IOException{
		String PathJFSE =""; 
		String PathJFSE2 =""; 
		String PathConnecteurSurgica = "";
		// The OS label is compared by reference; this matches because OSVersion returns string
		// literals, which are interned. On other systems it returns null and all three paths stay
		// empty.
		if(OSVersion()=="Windows") {
			PathJFSE = "C:\\MEDI2000\\JFSE\\Lecteur\\lecteurSV.xml";
			PathJFSE2="C:\\MEDI2000\\JFSE2\\Lecteur\\lecteurSV.xml";
			PathConnecteurSurgica = "C:\\MEDI2000\\DMP\\Lecteur\\ConnecteurSurgica.ini";
		}
		else if(OSVersion()=="Mac") {
			PathJFSE ="/Applications/MEDI2000/JFSE/Lecteur/lecteurSV.xml";
			PathJFSE2 = "/Applications/MEDI2000/JFSE2/Lecteur/lecteurSV.xml";
			PathConnecteurSurgica = "/Applications/MEDI2000/DMP/Lecteur/ConnecteurSurgica.ini";
		}
		File fichierJFSE = new File(PathJFSE);
		File fichierJFSE2 = new File(PathJFSE2);
		File fichierConnecteurSurgica = new File(PathConnecteurSurgica);
			// Order of preference: JFSE2 only if its hostname is not the placeholder
			// NomServerJfse, then JFSE as is, then the DMP connector file. An empty result makes
			// GetServer fail on opening the file.
			if(fichierJFSE2.exists() && VerifHostname(PathJFSE2)) {
				return PathJFSE2;
			}else if(fichierJFSE.exists()) {
				return PathJFSE;
			}
			else if(fichierConnecteurSurgica.exists()) {
				return PathConnecteurSurgica;
			}
			return "";
	}
	
	public static String OSVersion() {
		String SE = (System.getProperty("os.name")).toLowerCase();

		if (SE.indexOf("win") >= 0) {
			return "Windows";
		}

		else if (SE.indexOf("mac") >= 0) {
			return "Mac";
		}

		else {
			return null;
		}
	}
	
	public static boolean VerifHostname(String Path) throws IOException {

		FileReader fr = new FileReader(Path);
		BufferedReader br = new BufferedReader(fr);
		String line;
		StringBuffer sb = new StringBuffer();
		try {
		while ((line = br.readLine()) != null) {
			if(line.contains("<hostname>NomServerJfse</hostname>")) return false;
			sb.append(line);
			sb.append("\n");
		}
		} finally {
		fr.close();
		}
		
		return true;
	}
	
	public static String GetServer() throws IOException {
		 
		 String ServeurJFSE = "";
		 String Path="";
		 String hostname = "<hostname>";
		 String HOST = "HOST=";
		 int posInit = 0;
		 int posEnd = 0;
		
		Path = Veriflecteursv();

		FileReader fr = new FileReader(Path);
		BufferedReader br = new BufferedReader(fr);
		String line;
		StringBuffer sb = new StringBuffer();
		while ((line = br.readLine()) != null) {
			if(Path.contains("DMP")){
			// Only a line starting with HOST= counts; the text after it is kept, and a later match
			// overwrites an earlier one.
			if((line.contains(HOST)) && line.indexOf(HOST)==0) { 
				 posInit = line.indexOf(HOST);
			 ServeurJFSE = line.substring(posInit+HOST.length());
			}}
			else if(Path.contains("JFSE")){
					if(line.contains(hostname) && line.contains("</hostname>")) {
						 posInit = line.indexOf(hostname);
						 posEnd = line.indexOf("</hostname>");
						// Takes the text between <hostname> and </hostname>, e.g.
						// "<hostname>srv1</hostname>" gives "srv1"; a line without both tags is
						// skipped.
						ServeurJFSE = line.substring(posInit+hostname.length(),posEnd);	
					}
			}
			sb.append(line);
			sb.append("\n");
		}
		fr.close();
		
		return ServeurJFSE;
	}
}
