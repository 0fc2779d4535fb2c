/*
 * Holds the string keys the app uses for Parse columns, preference entries and cloud function
 * calls, plus fixed dialog texts and static fields through which screens pass what was selected.
 * Nothing here is computed. The mutable static fields at the end live as long as the process and
 * are shared by every screen that reads them, so a value left by an earlier screen stays until it
 * is overwritten or cleared.
 */
package com.dorrito.main.helper;

import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Column names of the Parse classes, preference keys, seed dates, cloud function names, the
 * user-facing texts, and the state the screens hand to each other.
 */
public class Constants {

	// Preference files and keys
	public static final String LOGIN_PREFRENCE = "LoginPreference";
	/**
	 * The key string itself is what gets saved, so changing a value here leaves entries written
	 * under the old key unread, and the app behaves as if they had never been stored.
	 */
	public static final String user_info = "UserInfo";
	public static final String lastSysncDate = "lastSysncDate";
	/**
	 * There is one update key per synced class, paired class by class with the seed dates below;
	 * profileUpdatedDate is the only key with no seed date.
	 */
	public static final String productUpdatedDate = "productUpdatedDate";
	public static final String reactionUpdatedDate = "reactionUpdatedDate";
	public static final String dashBoardUpdatedDate = "dashBoardUpdatedDate";
	public static final String contactUpdatedDate = "contactUpdatedDate";
	public static final String productTypeUpdatedDate = "productTypeUpdatedDate";
	public static final String favoriteUpdatedDate = "favoriteUpdatedDate";
	public static final String profileUpdatedDate = "profileUpdatedDate";

	// Lower bounds for a class that never synced, in Date.toString() form: the newest updatedAt of
	// each class in the seed store (assets/ParseOfflineStore; README, "Run the app")
	public static final String productSeedDBDate = "Wed Dec 16 02:53:18 UTC 2026";
	/**
	 * Each class keeps its own constant even where two values are equal, so one class's bound can
	 * change without moving another's.
	 */
	public static final String reactionSeedDBDate = "Wed Dec 16 02:53:18 UTC 2026";
	public static final String dashboardSeedDBDate = "Wed Dec 16 02:53:19 UTC 2026";
	public static final String contactInfoSeedDBDate = "Wed Dec 16 02:53:19 UTC 2026";
	public static final String productTypeSeedDBDate = "Wed Dec 16 02:53:18 UTC 2026";
	public static final String favouritsSeedDBDate = "Thu Jan 01 00:00:00 UTC 2015";

	public static final int fetchinfValueLimit = 1000;

	// Cloud functions and their parameters
	public static final String favoriteMethod = "saveFavorite";
	/**
	 * Parse calls cloud functions by exact name, so these must equal the deployed names;
	 * productId, reactionId and historyType are parameter names the server reads from the call.
	 */
	public static final String customMailmethod = "sendEnquiryMail";
	public static final String productId = "productId";
	public static final String reactionId = "reactionId";
	public static final String historyType = "historyType";
	public static final String quote = "Quote";

	// Shared columns
	public static final String status = "status";
	public static final String statusState = "Active";
	public static final String user = "user";
	public static final String userProfile = "userProfile";

	// Favourites
	public static final String favProduct = "product";
	public static final String favReaction = "reaction";

	// ProductsType
	public static final String productTypeName = "type";
	public static final String productTypeImage = "typeImage";
	public static final String productdisplayType = "displayType";
	public static final String productFeaturedUrl = "featuredUrl";

	// Products
	public static final String productType = "type";
	/**
	 * productType and productClassType are two constants for one column, as are productCAS and
	 * productcashNo, and productName and product; change both of a pair together, or the two
	 * lookups will read different columns.
	 */
	public static final String productClassType = "type";
	public static final String productbtnShortname = "btnShortName";
	public static final String productCatalogId = "btnCatalogueId";
	public static final String productCAS = "cas";
	/**
	 * Same column as productCAS.
	 */
	public static final String productcashNo = "cas";
	public static final String productName = "productName";
	/**
	 * Same column as productName.
	 */
	public static final String product = "productName";
	public static final String productMetalName = "metalName";
	public static final String productMolecularformula = "molecularFormula";
	public static final String productImageUrl = "imageUrl";
	public static final String productSubType = "subType";
	public static final String productPercentMetal = "percentMetal";
	public static final String productWeight = "weight";
	public static final String productOrder = "orderInfo";
	public static final String productMolecularWeight = "molecularWeight";
	public static final String productaddInfo = "additionalInfo";
	public static final String productApplications = "applications";
	public static final String producteinecs = "einecs";
	public static final String producttsca = "tsca";
	public static final String productcolorForm = "colorForm";
	public static final String productSolubility = "solubility";
	public static final String productStability = "stability";
	public static final String productHazardCode = "hazardCode";
	public static final String productDesc = "description";
	public static final String productParticleSize = "particleSize";
	public static final String productMoistureContent = "moistureContent";
	public static final String productMetalOxi = "metalOxidation";
	public static final String productSurfaceArea = "surfaceArea";
	public static final String productMetalLocation = "metalLocation";
	public static final String productURL = "productUrl";
	public static final String productBuySampleURL = "buySampleUrl";
	public static final String productEnzymeProperties = "enzymeProperties";

	// Reactions
	public static final String reaction_chemistry = "chemistry";
	public static final String reaction_parent = "parent";
	public static final String reactionOrder = "reactionOrder";
	public static final String reaction_categoryImage = "categoryImage";
	/**
	 * reactionImagesMobile and reactionImage_phone both name the medium-small image column, while
	 * the tab key names the large-medium one.
	 */
	public static final String reactionImagesMobile = "reactionImageMediumSmall";
	public static final String reactionImage_phone = "reactionImageMediumSmall";
	public static final String reactionImagesTab = "reactionImageLargeMedium";
	public static final String reaction_catalyst = "catalyst";
	public static final String reaction_catalystId = "catalystIds";
	/**
	 * Same column as reaction_catalystId.
	 */
	public static final String reactionCatalystsId = "catalystIds";
	public static final String reaction_dotCombination = "dotCombination";
	public static final String reactionPressure = "pressure";
	public static final String reactionTemp = "temperature";
	public static final String reactionBase = "base";
	public static final String reactionSolevnts = "solvents";
	public static final String reactionAdditives = "additives";
	public static final String reactionComments = "comments";
	public static final String reactionarylHalide = "arylHalide";

	// DashBoard
	public static final String dashBoardImage_phone = "imagePhone";
	public static final String dashBoardVideo = "video";

	// ContactInfo
	public static final String infoCompanyName = "companyName";
	public static final String infoCompanyCountry = "companyCountry";
	public static final String infoCompanyGeopoint = "geoPoint";
	public static final String infoCompanyEmail = "email";
	public static final String infoPhoneNumbers = "phoneNumbers";
	public static final String infoCompanyAddress = "address";

	// Row titles of the solution screen
	public static final String reaction_pdtName = "Catalyst";
	public static final String pdt_reactiontemp = "Temperature";
	public static final String pdt_Pressure = "Pressure";
	public static final String pdt_solvents = "Solvents";
	public static final String pdt_comments = "Comments";
	public static final String pdt_arylHalide = "Aryl Halide";
	public static final String reaction_base = "Base";

	public static final String samplemailId = "samples@example.com";

	// Button texts
	public static final String okText = "OK";
	public static final String cancelText = "Cancel";
	public static final String closeText = "Close";
	public static final String yesText = "Yes";
	public static final String noText = "No";
	public static final String signinText = "Sign In";
	public static final String contactText = "Contact";
	public static final String favoriteText = "Favourite";
	public static final String deleteText = "Delete";
	public static final String quoteText = "Quote";
	/**
	 * Captions for the location question, whose title and message are GPSAlertTitle and
	 * GPSaceptance below.
	 */
	public static final String GPSAllow = "Allow";
	public static final String GPSDontAllow = "Don't Allow";

	// Titles and messages
	public static final String infoText = "Info";
	public static final String successText = "Success";
	public static final String sorryText = "Sorry";
	public static final String emailTitle = "Invalid Email";
	public static final String mailTitle = "Enter your email address";
	public static final String noInternetText = "No Internet";
	public static final String favAddTitle = "Add to Favourites";
	public static final String favDeleteTitle = "Remove from Favourites";
	public static final String GPSInfo = "Location";
	public static final String GPSAlertTitle = "Use Location";
	public static final String infoMsg = "Do you want to exit the app?";
	public static final String syncalertMsg = "New catalogue data may be available. Do you want to sync now?";
	public static final String offlineMsg = "Please check your internet connection and try again.";
	public static final String offlineLogin = "You need an internet connection to sign in.";
	public static final String parseError = "Something went wrong. Please try again.";
	public static final String errorUpdating = "Your profile could not be updated. Please try again.";
	public static final String invalidEmail = "Please enter a valid email address.";
	public static final String userRequired = "Email is required";
	public static final String passwordRequired = "Password is required";
	public static final String passwordMatch = "Passwords do not match";
	public static final String resetPasswordSuccess = "A link to reset your password has been sent to your email address.";
	public static final String linkeinLoginMsg = "Sign in failed. Please check your connection and try again.";
	public static final String NoSignUp = "No account matches this email and password. Please check them or join now.";
	public static final String addFavmsg = "Do you want to add this to your favourites?";
	public static final String removeFavmsg = "Do you want to remove this from your favourites?";
	public static final String quoteInfo = "Please sign in to request a quote.";
	public static final String quoteSuccessText = "Your quote request has been sent.";
	public static final String deactiveProduct = "This product is no longer available. Contact us about it.";
	public static final String productTypeError = "This product type cannot be shown.";
	public static final String articlesEmptyText = "No articles";
	public static final String productsEmptyText = "No favourite products";
	public static final String reactionsEmptyText = "No favourite reactions";
	public static final String PushNotialert = "Do you want to receive notifications about new products?";
	public static final String GPSaceptance = "Allow the app to use your location to find the nearest office?";
	public static final String GPSAlert = "Your location could not be found, so the offices are not sorted by distance from you.";

	// State handed between screens
	public static boolean isFromTour = false;
	/**
	 * These start out null and are only filled when some screen assigns them; a screen reading
	 * them can also find null after Android recreates the process.
	 */
	public static ParseObject selectedReactionObject;
	public static ParseObject reactionDetail;
	public static ParseObject parentObjectFavorite;
	/**
	 * The lists and the map are created once per process; clearing or refilling one changes what
	 * every screen that reads it sees.
	 */
	public static ArrayList<ParseObject> reaction_solutionScreen = new ArrayList<ParseObject>();
	public static ArrayList<String> reactionIds = new ArrayList<String>();
	/**
	 * An ArrayList keeps duplicates and contains() scans it, so code adding ids should check first
	 * if repeats matter.
	 */
	public static ArrayList<String> favoriteObjectId = new ArrayList<String>();
	/**
	 * A second put with the same key replaces the earlier object.
	 */
	public static HashMap<String, ParseObject> productObject = new HashMap<String, ParseObject>();
}
