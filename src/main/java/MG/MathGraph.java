/*
 * Runs the application shell: the constructor opens the setup store and the last-drawing store,
 * builds the graph canvas and SMS receiver, and shows a splash screen. When HandleEvent receives
 * code 10001, splashFinished goes one of two ways. On a first launch it runs a timing test to
 * choose the graphics default and shows the setup form; otherwise it goes straight to the canvas.
 * One command listener serves the canvas, the two send forms, the help and about forms and the
 * setup form, and routes each command by the screen it came from. Setup values pass between the
 * static setupRecord and the setup form in both directions, and destroyApp saves the current
 * drawing to slot 0 so the next launch reloads it.
 */
package MG;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AlertDialog;
import unnamed.EntryStore;
import unnamed.EventHandler;
import unnamed.GraphCanvas;
import unnamed.CreditCanvas;
import unnamed.ItemFactory;
import unnamed.RecordList;
import unnamed.SmsReceiver;
import unnamed.SmsSender;
import unnamed.TextItem;

/**
 * Acts both as the MIDlet and as the listener for every screen it builds, so the canvas and all
 * forms report commands to the one object also reachable through instance.
 */
public class MathGraph extends MIDlet implements EventHandler, CommandListener {
	/**
	 * Embedded in both the title and the text of the about form.
	 */
	public final String APPLICATION_VERSION = "0.84";
	public static final int SMS_PORT = 5328;
	public static final String CODEC_STRING_VERSION_1 = "1";
	public static final int MAX_LAST_GRAPH_RMS_SIZE = 1;
	public static final int MAX_ARCHIVE_RMS_SIZE = 5;
	public static final int MAX_SMS_INBOX_RMS_SIZE = 5;
	public static final int MAX_SETUP_RMS_SIZE = 1;
	public static final String SETUP_REC_STORE = "setup_db";
    /**
     * Record 0 of this store holds the setup values; splashFinished treats a null entry 0 as a
     * first launch.
     */
    public static ItemFactory setupDatabase = null;
    /**
     * Slot 0 holds the drawing saved by destroyApp and restored by the constructor.
     */
    private static EntryStore lastDrawingDatabase = null;
	public static final String CURRENT_CODEC_STRING_VERSION = CODEC_STRING_VERSION_1;

    public static Display display;
    public static GraphCanvas graphCanvas = null;
	private static SmsReceiver smsReceiver = null;
	public static CreditCanvas splashScreen;

	private Spacer spacer;
	private StringItem welcomeItem;

	private Form sendDrawingForm;
	private Form sendFit2GoForm;
	private Command sendCommand;
	private Command goBackCommand;
	
	private Form helpForm;
	private Form aboutForm;
	
	private SmsSender sender;

	public static MathGraph instance;

	private TextField drawingPhoneField;
	private TextField fit2GoPhoneField;
	private TextField fullNameField;
	private TextField nameField;
	private Form setupForm;
	private TextField setupFullNameField;
	private ChoiceGroup dateFormatChoice;
	private ChoiceGroup timeFormatChoice;
	private ChoiceGroup enhancedGraphicsChoice;
	private Command saveCommand;
	private Command exitCommand;
	
	/**
	 * Read by the setup and send forms to prefill their fields, and written by the setup form's
	 * Save command.
	 */
	public static TextItem setupRecord = null; 
	
	/**
	 * True from the first-launch path in splashFinished until the first successful save; it
	 * decides whether the setup form offers Exit or Go Back.
	 */
	public static boolean m_bIsFirstTime = false;
	/**
	 * Set from the speed test on a first launch, otherwise from the stored enhancedGraphics value,
	 * and updated on each save.
	 */
	public static boolean m_bUseEnhancedGraphics = false;
	
	public MathGraph(){
		// Published for splashFinished, which wires the canvas and setup form to this object
		// through it.
		MathGraph.instance = this;
		
		MathGraph.display = Display.getDisplay(this);
		
		setupDatabase = new ItemFactory(MathGraph.SETUP_REC_STORE);
		// Setup values live in record 0: the full name, the date and time format indices and the
		// enhanced-graphics flag.
		setupRecord = (TextItem)setupDatabase.entries[0];
		
		MathGraph.graphCanvas = new GraphCanvas();
		MathGraph.smsReceiver = new SmsReceiver(graphCanvas);
		
		lastDrawingDatabase = new EntryStore("last_drawing_db", MAX_LAST_GRAPH_RMS_SIZE);
		// Slot 0 is where destroyApp saves the drawing, so a non-null entry restores the previous
		// session.
		if(MathGraph.lastDrawingDatabase.entries[0] != null) MathGraph.graphCanvas.loadDrawing(lastDrawingDatabase, 0);
		
		// The splash stays current until HandleEvent receives code 10001 and calls splashFinished.
		splashScreen = new CreditCanvas(this);
		MathGraph.display.setCurrent(splashScreen);
	}
	
	protected void startApp(){}

	protected void pauseApp(){}
	
	/**
	 * destroyApp runs before notifyDestroyed so that connections are closed and the drawing is
	 * saved while the MIDlet is still active.
	 */
	public final void exitApp(){
		this.destroyApp(true);
		notifyDestroyed();
	}
	
	/**
	 * Clearing the splash reference first also makes HandleEvent ignore any later 10001 event, and
	 * lets the garbage collector reclaim the screen.
	 */
	public void splashFinished(){
		splashScreen = null;
		System.gc();
		// A null entry 0 means there is no readable setup record, so the first-launch path runs.
		if(setupDatabase.entries[0] == null)
		{
			// Records exist but entry 0 is unusable, so the whole store is deleted and reopened
			// empty; the Save command then takes its addEntry branch. Any failure during this
			// rebuild is ignored and setup continues.
			if(setupDatabase.getRecordCount() > 0)
			{
				// recreate the setup store from scratch
				RecordList store = setupDatabase;
				try{
					store.store.closeRecordStore();
					RecordStore.deleteRecordStore(store.storeName);
					store.store = RecordList.openStore(store.storeName);
					store.load();
				}catch(Exception e){}
			}
			
			// Both this flag and the graphics flag must be set before get_formSetup builds the
			// form. The form then offers Exit instead of Go Back, and it marks the Yes graphics
			// option as not recommended when the test was slow.
			m_bIsFirstTime = true;
			setupRecord = new TextItem();
			setupRecord.slot = 0;
			// The speed test result is stored as well as kept. The enhancedGraphics field holds the
			// enhanced-graphics flag as 1 or 0, which is also the index of the Yes or No choice.
			setupRecord.enhancedGraphics = (short) ((m_bUseEnhancedGraphics = RunSpeedTest()) ? 1 : 0);
			setupDatabase.entries[0] = setupRecord;
			display.setCurrent(instance.get_formSetup());
		}
		else
		{
			// Index 0 of the graphics choice is No and index 1 is Yes, so any positive stored
			// value turns enhanced graphics on.
			m_bUseEnhancedGraphics = setupRecord.enhancedGraphics > 0;
			
			display.setCurrent(graphCanvas);
			// The canvas gets this object as its listener each time it becomes current, as every
			// return path in commandAction also does.
			graphCanvas.setCommandListener(instance);
			graphCanvas.repaint();
		}
	}
	
	/**
	 * The sender's connection is closed only if a send has created one, and close errors are
	 * ignored. The receiver is stopped by clearing its running flag before it is closed.
	 */
	protected void destroyApp(boolean unconditional){
		try{
			if(sender != null && sender.connection != null) sender.connection.close();
		}catch(IOException ioe){}
		
		if(smsReceiver != null)
		{
			smsReceiver.running = false;
			smsReceiver.close();
		}
		// The constructor restores whatever is written to slot 0 here on the next launch.
		graphCanvas.saveDrawing(lastDrawingDatabase,0);
	}
	
	/**
	 * Commands are routed first by their source screen. The send, help and about forms share one
	 * Go Back command, and only the two send forms carry Send.
	 */
	public void commandAction(Command aCommand, Displayable aDisplayable){
		if(aDisplayable == sendDrawingForm || aDisplayable == sendFit2GoForm || aDisplayable == helpForm || aDisplayable == aboutForm)
		{
			if(aCommand == goBackCommand)
			{
				display.setCurrent(graphCanvas);
				graphCanvas.setCommandListener(this);
				graphCanvas.repaint();
			}
			else if(aCommand == sendCommand)
			{
				// Checks the name field of whichever send form raised the command; a name that
				// fails isAlphaName keeps the user on that form and shows an error alert.
				boolean bIsValidName = false;
				
				if(aDisplayable == sendFit2GoForm) bIsValidName = MathGraph.isAlphaName(getNameField().getString());
				if(aDisplayable == sendDrawingForm) bIsValidName = MathGraph.isAlphaName(getFullNameField().getString());
				
				if(bIsValidName)
				{
					display.setCurrent(graphCanvas);
					graphCanvas.repaint();
					graphCanvas.setCommandListener(this);
						
					// One sender is created on first use and then reused; each send overwrites its
					// fields before a new thread is started on it.
					if(sender == null) sender = new SmsSender(graphCanvas);
					
					// mode 1 sends the download link, mode 2 sends the current drawing
					if(aDisplayable == sendFit2GoForm)
					{
						sender.inviter = getNameField().getString();
						sender.address = getFit2GoPhoneField().getString();
						sender.appName = "Fit2Go";
						sender.mode = 1;
					}
					else if(aDisplayable == sendDrawingForm)
					{
						// The drawing is taken from the canvas at the moment Send is chosen.
						sender.drawing = graphCanvas.buildDrawing();
						sender.inviter = getFullNameField().getString();
						sender.address = getDrawingPhoneField().getString();
						sender.mode = 2;
					}
					
					// The send runs on its own thread, so commandAction returns without waiting
					// for the message to go out.
					new Thread(sender).start();
				}
				else
					AlertDialog.showAlert("Error Saving","\"Full Name\" field cannot be empty or contain non-english letters",4000,AlertType.ERROR,aDisplayable == sendDrawingForm ? sendDrawingForm : sendFit2GoForm);
			}
		}
		else if(aDisplayable == setupForm)
			if(aCommand == goBackCommand)
			{
				// Go Back leaves the setup form without saving the edited values; the form refills
				// them from setupRecord the next time it is shown.
				display.setCurrent(graphCanvas);
				graphCanvas.repaint();
				graphCanvas.setCommandListener(this);
			}
		else if(aCommand == get_saveCommand())
			if(MathGraph.isAlphaName(get_txtFullName().getString()))
			{
				// Fields are copied only when entry 0 exists, which splashFinished ensures on a
				// first launch; the screen returns to the canvas either way.
				if(setupDatabase.entries[0] != null)
				{
					setupRecord.fullName = get_txtFullName().getString();
					// Selected indices are stored as they are: date 0 to 2, time 0 to 1, graphics
					// 0 for No and 1 for Yes. get_formSetup reuses them as selection indices.
					setupRecord.dateFormat = (short)get_choiceDateFrmt().getSelectedIndex();
					setupRecord.timeFormat = (short) get_choiceTimeFrmt().getSelectedIndex();
					setupRecord.enhancedGraphics = (short) get_choiceUseEnhancedGraphics().getSelectedIndex();
					
					// An empty store gets the record added; otherwise entry 0 is rewritten in
					// place.
					if(setupDatabase.getRecordCount() <= 0) setupDatabase.addEntry(setupRecord);
					else setupDatabase.saveEntry(0);
					
					// After the first save the form swaps Exit for Go Back and drops the welcome
					// wording, matching how get_formSetup builds the form on later launches.
					if(m_bIsFirstTime)
					{
						setupForm.removeCommand(get_exitCommand());
						setupForm.addCommand(getGoBackCommand());
						get_stringWelcome().setText("Setup Page\n");
					}
					
					m_bUseEnhancedGraphics = setupRecord.enhancedGraphics > 0; 

					m_bIsFirstTime = false;
				}
				
				display.setCurrent(graphCanvas);
				// The inbox menu is rebuilt after every successful save.
				graphCanvas.updateInboxMenu();
				graphCanvas.repaint();
				graphCanvas.setCommandListener(instance);
			}
			else
				AlertDialog.showAlert("Error Saving","\"Full Name\" field cannot be empty or contain non-english letters",4000,AlertType.ERROR,setupForm);
		else if(aCommand == get_exitCommand())
			exitApp();
	}
	
	/**
	 * Times 10000 calls to System.currentTimeMillis and reports the device as fast if they took at
	 * most 110 ms, so 80 ms gives true and 150 ms gives false. The running sum must also be
	 * positive, which holds whenever the clock reads above zero.
	 */
	public static boolean RunSpeedTest(){
		boolean bIsFast = false;
		long curr = 0;
		long start = System.currentTimeMillis();
		
		for(int i = 0; i < 10000; i++)
			curr += System.currentTimeMillis();
		
		if(System.currentTimeMillis() - start <= 110 && curr > 0) bIsFast = true;
		
		return bIsFast;
	}
	
		/**
		 * Accepts only ASCII letters and spaces: "Mary Ann" passes, while "Ann2" or "O'Neil" fails
		 * on the digit or the apostrophe. An empty string fails, a string of spaces alone passes,
		 * and a null argument throws NullPointerException at the first call.
		 */
		private static boolean isAlphaName(String tester) {
		if(tester.equals("")) return false;
		int n = tester.length();
		for(int i =0; i < n; i++)
		{
			char c = tester.charAt(i);
			if(( c < 'a' || c > 'z' ) && ( c < 'A' || c > 'Z' ) && (c != ' ')) return false;
		}
		return true;
	}
	
	/**
	 * The form is built only once, but each call resets the name field to the saved full name,
	 * discarding any earlier edit, and moves focus to the phone field.
	 */
	public final Form getSendDrawingForm(){
		if(sendDrawingForm == null){
			sendDrawingForm = new Form("Send Drawing");
			sendDrawingForm.append(getFullNameField());
			sendDrawingForm.append(getDrawingPhoneField());
			sendDrawingForm.addCommand(getSendCommand());
			sendDrawingForm.addCommand(getGoBackCommand());
			sendDrawingForm.setCommandListener(this);
		}
		getFullNameField().setString(setupRecord.fullName);
		display.setCurrentItem(getDrawingPhoneField());
		return sendDrawingForm;
	}

	public final Form getSendFit2GoForm(){
		if(sendFit2GoForm == null){
			sendFit2GoForm = new Form("Send Fit2Go");
			sendFit2GoForm.append("Send a download link of this program to a friend!\n");
			sendFit2GoForm.append(getNameField());
			sendFit2GoForm.append(getFit2GoPhoneField());
			sendFit2GoForm.addCommand(getSendCommand());
			sendFit2GoForm.addCommand(getGoBackCommand());
			sendFit2GoForm.setCommandListener(this);
			// Item 0 is the introductory string appended first, aligned left.
			sendFit2GoForm.get(0).setLayout(Item.LAYOUT_LEFT);			
		}
		getNameField().setString(setupRecord.fullName);
		display.setCurrentItem(getFit2GoPhoneField());
		return sendFit2GoForm;
	}

	/**
	 * The form is built only once, and it gets Exit or Go Back according to m_bIsFirstTime at that
	 * moment. Every call reloads all four fields from setupRecord, so each stored short must be a
	 * valid index for its choice group, or setSelectedIndex throws.
	 */
	public Form get_formSetup() {
		if (setupForm == null) {
			setupForm = new Form("Setup", new Item[] { new Spacer(1, 20),
					get_stringWelcome(), get_spacer(), get_txtFullName(),
					get_choiceDateFrmt(), get_choiceTimeFrmt(), get_choiceUseEnhancedGraphics() });
			
			if(m_bIsFirstTime) setupForm.addCommand(get_exitCommand());
			else
			{
				get_stringWelcome().setText("Setup Page\n");
				setupForm.addCommand(getGoBackCommand());
			}
			setupForm.addCommand(get_saveCommand());
			setupForm.setCommandListener(this);
		}
		get_stringWelcome().setLayout(Item.LAYOUT_CENTER);
		get_txtFullName().setString(setupRecord.fullName);
		get_choiceDateFrmt().setSelectedIndex(setupRecord.dateFormat, true);
	    get_choiceTimeFrmt().setSelectedIndex(setupRecord.timeFormat, true);
	    get_choiceUseEnhancedGraphics().setSelectedIndex(setupRecord.enhancedGraphics, true);
		return setupForm;
	}

	/**
	 * The help text is built and appended once, and later calls return the same form.
	 */
	public Form get_Help_Form() {
		if (helpForm == null) {
			String helpText = 	"Graph Screen\n\nRight/Left keys:\nIf no point has been selected: Cycles between points (and marks the current point in green)\nIf a point has been selected: Moves the point right/left\n\n" +
									"Up/Down keys:\nIf a point has been selected: Moves the point up/down.\n\n" +
									"Fire key (center of joystick):\nSelect/unselect a point -\nThe selected point is marked with a red circle.\n\n" +
									"0 Key:\nShow/hide quickMenu\n\n" +
									"7 Key:\nMove Axes/Zoom mode: Reset axes and zoom values.\nIf a linear/quadratic function is showing: Draw a new random function\n\n" +
									"Pound Key (#):\nShow points list\n\n" +
									"Star Key (*):\nShow/hide the Main Menu" +
								"\n\nquickMenu\n\n" +
									"Use the left/right keys to cycle through menu options.\nPress fire key (center of joystick) to enter your selection.\n\n" +
									"Move Axes:\nUse the arrow keys to move to the desired location (press 7 to reset location).\n\n" +
									"Zoom:\nUse the up/down keys to zoom in/out.\n\n" +
									"Add Point:\nAdd another point - it will be placed on (0,0)\n\n" +
									"Show Linear:\nDraw a line and show its linear function expression to passing through a pair of points\nIf one point is marked, it randomly chooses a linear function\n\n" +
									"Show Quadratic:\nDraw a parabola and show its quadratic expression using three points.\nIf one or two points are marked, it randomly chooses a function.\n\n" +
									"Show List:\nShow points list" +
								"\n\nPoints List Menu\n\n" +
									"Select a point to go to the options menu " +
								"\n\nMain Menu\n\n" +
									"SMS Center\n\nInbox: Shows a list of recieved drawings. Press right \\ left to cycle through details or press right soft button for more options.\n" +
									"Send Drawing: Sends the graph to another cellular phone.\nSend Fit2Go: Sends a download link to another cellular phone.\n\n" +
									"Archive\n\nLoad: Load a previously saved drawing from the archive.\n" +
									"Save: Save the current drawing.\nDelete: Delete a previously saved drawing from the archive.";
			helpForm = new Form("Help");
			helpForm.append(helpText);
			helpForm.addCommand(getGoBackCommand());
			helpForm.setCommandListener(this);
		}
		return helpForm;
	}
	
	public Form get_About_Form() {
		if (aboutForm == null) {
			String aboutText = 	"Fit2Go\n" +
									"Version: " + APPLICATION_VERSION + "\nLicense: Freeware (non-commercial use)." +
								"\n\nFit2Go" +
									" is part of the Numeria project - for more details and updates, please visit:\n" +
									"http://www.numeria.example" +
								"\n\nCredits (version " + APPLICATION_VERSION + ")\n" +
									"\nJane Doe,\nProf. of Mathematics Education, Example University.\njane.doe@mail.example" +
									"\n\nJohn Roe,\nSoftware Developer\njohn.roe@mail.example";
			aboutForm = new Form("Fit2Go " + APPLICATION_VERSION);
			aboutForm.append(aboutText);
			aboutForm.addCommand(getGoBackCommand());
			aboutForm.setCommandListener(this);
			aboutForm.get(0).setLayout(Item.LAYOUT_LEFT);
		}
		return aboutForm;
	}

	public StringItem get_stringWelcome() {
		if (welcomeItem == null) {
			welcomeItem = new StringItem(null,
					"Welcome!\n"
							+ "Before starting Fit2Go, please fill-in the following form -\n");
		}
		return welcomeItem;
	}

	public Spacer get_spacer() {
		if (spacer == null) {
			spacer = new Spacer(1, 20);
		}
		return spacer;
	}

	/**
	 * Limited to 26 characters, the same limit as the send forms' name fields, so a name saved
	 * here fits when those forms prefill it.
	 */
	public TextField get_txtFullName() {
		if (setupFullNameField == null) {
			setupFullNameField = new TextField("Full Name:", null, 26,
					TextField.INITIAL_CAPS_WORD);
		}
		return setupFullNameField;
	}

	public ChoiceGroup get_choiceDateFrmt() {
		if (dateFormatChoice == null) {
			dateFormatChoice = new ChoiceGroup("Date Format:", ChoiceGroup.POPUP,
					new String[] { "DD.MM.YYYY", "MM.DD.YYYY",
							"YYYY.MM.DD" }, new Image[] { null, null,
							null });
			// These flags are overridden by get_formSetup, which selects from the setup record on
			// every call.
			dateFormatChoice.setSelectedFlags(new boolean[] { false, false,
					false });
		}
		return dateFormatChoice;
	}

	public ChoiceGroup get_choiceTimeFrmt() {
		if (timeFormatChoice == null) {
			timeFormatChoice = new ChoiceGroup("Time Format:", ChoiceGroup.POPUP,
					new String[] { "24 hours", "12 hours (AM\\PM)" },
					new Image[] { null, null });
			// Like the date group, the real selection comes from setupRecord each time the setup
			// form is fetched.
			timeFormatChoice.setSelectedFlags(new boolean[] { false, false });
		}
		return timeFormatChoice;
	}

	/**
	 * The Yes label is fixed when the group is first built. With the first-launch flag set and a
	 * slow speed test it carries a not-recommended note, and that label then stays for the life of
	 * the MIDlet.
	 */
	public ChoiceGroup get_choiceUseEnhancedGraphics() {
		String sYes = "Yes";
		if (enhancedGraphicsChoice == null) {
			
			if(!m_bUseEnhancedGraphics && m_bIsFirstTime) sYes += " (Not Recommanded)"; 
			
			enhancedGraphicsChoice = new ChoiceGroup("Enhanced Graphics?:", ChoiceGroup.POPUP,
					new String[] { "No", sYes}, new Image[] { null, null });
			enhancedGraphicsChoice.setSelectedFlags(new boolean[] { false, false });
		}
		return enhancedGraphicsChoice;
	}

	public Command get_saveCommand() {
		if (saveCommand == null) {
			saveCommand = new Command("Save", Command.OK, 1);
		}
		return saveCommand;
	}

	/**
	 * Added only to the setup form, where commandAction maps it to exitApp.
	 */
	public Command get_exitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command("Exit", Command.EXIT, 1);
		}
		return exitCommand;
	}
	
	/**
	 * Returns an initiliazed instance of the drawingPhoneField component. provides a max of 20 numbers
	 * @return the initialized component instance
	 */
	private TextField getDrawingPhoneField() {
		if (drawingPhoneField == null) {
			drawingPhoneField = new TextField("Send to phone #:", null, 20, TextField.PHONENUMBER);
		}
		return drawingPhoneField;
	}
	
	/**
	 * Returns an initiliazed instance of the fit2GoPhoneField component. provides a max of 20 numbers
	 * @return the initialized component instance
	 */
	private TextField getFit2GoPhoneField() {
		if (fit2GoPhoneField == null) {
			fit2GoPhoneField = new TextField("Send to phone #:", null, 20, TextField.PHONENUMBER
					);
		}
		return fit2GoPhoneField;
	}
	
	/**
	 * Returns an initiliazed instance of the fullNameField component. provides a max of 26 characteres, as the setup name it is filled with
	 * @return the initialized component instance
	 */
	private TextField getFullNameField() {
		if (fullNameField == null) {
			fullNameField = new TextField("Your full name:", null, 26, TextField.ANY);
		}
		return fullNameField;
	}
	
	/**
	 * Returns an initiliazed instance of the nameField component. provides a max of 26 characteres, as the setup name it is filled with
	 * @return the initialized component instance
	 */
	private TextField getNameField() {
		if (nameField == null) {
			nameField = new TextField("Your name:", null, 26, TextField.ANY);
		}
		return nameField;
	}
	
	
	/**
	 * Returns an initiliazed instance of the goBackCommand component.
	 * @return the initialized component instance
	 */
	private Command getGoBackCommand() {
		// Shared by the send, help, about and setup forms; commandAction tells them apart by the
		// source screen.
		if (goBackCommand == null) {
			goBackCommand = new Command("Go Back", Command.CANCEL, 1);
		}
		return goBackCommand;
	}
	
	/**
	 * Returns an initiliazed instance of the sendCommand component.
	 * @return the initialized component instance
	 */
	private Command getSendCommand() {
		if (sendCommand == null) {
			sendCommand = new Command("Send", Command.OK, 1);
		}
		return sendCommand;
	}

	/**
	 * Only code 10001 is handled, and it ends the splash just once, because splashFinished clears
	 * splashScreen and a repeat finds it null. Other codes and all three object arguments are
	 * ignored.
	 */
	public void HandleEvent(int code, Object source, Object param1,
			Object param2) {
		switch (code) {
		case 10001:
			if(splashScreen != null) splashFinished();
			break;
	}
	}
}
