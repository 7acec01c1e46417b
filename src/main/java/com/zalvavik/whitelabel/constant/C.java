package com.zalvavik.whitelabel.constant;

import android.content.res.ColorStateList;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.gtbase.GTBaseActivity;
import com.zalvavik.whitelabel.util.ParseUtil;

import java.util.UUID;

public final class C {

    /**
	* The purpose of this is to be a central location for
	* URL related constants.  Settings for the URL paths
	* may be accessed here.
	*/
    public static final class connection {

        public static final class url {

            public static final String domain = App.getContext().getString(R.string.web_url_domain);
            public static final String domainZalvavik = App.getContext().getString(R.string.web_url_domain_zalvavik);
            public static final boolean isZalvavikCloud = domainZalvavik.equals(domain); // check that this is hosted on Zalvavik Cloud, considered "TRUE" if domain and domainZalvavik string is the same
            public static final String scheme = App.getContext().getString(R.string.web_url_scheme); // usually http or https
            public static final String webbase = (scheme + delimiter.schemeDomainConnector + domain + delimiter.urlString); // webbase url
            public static final String apibase = (webbase + App.getContext().getString(R.string.webapi_url_prefix)); // api url
            public static final String extension = App.getContext().getString(R.string.webapi_url_extension); // api url extension 
            public static final String registrationUrl = (webbase + action.register); // the user registration url

            public static final class callback {

                public static final String completed = App.getContext().getString(R.string.webapi_callback_param_completed); // the "completed" fragment
                public static final String password = App.getContext().getString(R.string.webapi_callback_param_password); // the "password" fragment
            }

            public static final class property {

                public static final String image = App.getContext().getString(R.string.webapi_projection_property_image);

                public static final String title = App.getContext().getString(R.string.webapi_projection_property_title);

                public static final String url = App.getContext().getString(R.string.webapi_projection_property_url);
            }

            public static final class filter {

                public static final String featured = App.getContext().getString(R.string.webapi_filter_param_featured);

                public static final String latest = App.getContext().getString(R.string.webapi_filter_param_latest);

                public static final String category = App.getContext().getString(R.string.webapi_filter_param_category_id);
            }

            /*
            ** Web API URL Parameters
            */
            public static final class param {

                public static final String id = App.getContext().getString(R.string.key_id);

                public static final String sessionKey = App.getContext().getString(R.string.webapi_url_param_session_key);

                public static final String secretKey = App.getContext().getString(R.string.webapi_url_param_secret_key);

                public static final String deviceToken = App.getContext().getString(R.string.webapi_url_param_device_token);

                public static final String page = App.getContext().getString(R.string.webapi_url_param_page);
                public static final String limit = App.getContext().getString(R.string.webapi_url_param_limit);

                public static final String email = App.getContext().getString(R.string.webapi_url_param_email);
                public static final String username = App.getContext().getString(R.string.webapi_url_param_username);
                public static final String password = App.getContext().getString(R.string.webapi_url_param_password);

                public static final String fbId = App.getContext().getString(R.string.webapi_url_param_fb_id);

                public static final String masterId = App.getContext().getString(R.string.webapi_url_param_master_id);
                public static final String bundleId = App.getContext().getString(R.string.webapi_url_param_bundle_id);
                public static final String gameId = App.getContext().getString(R.string.webapi_url_param_game_id);
                public static final String challengeId = App.getContext().getString(R.string.webapi_url_param_challenge_id);

                public static final String tweet = App.getContext().getString(R.string.webapi_url_param_tweet);
                public static final String fbWallpost = App.getContext().getString(R.string.webapi_url_param_fb_wallpost);

                public static final String type = App.getContext().getString(R.string.webapi_url_param_type);
                public static final String typeId = App.getContext().getString(R.string.webapi_url_param_type_id);
                public static final String userId = App.getContext().getString(R.string.webapi_url_param_user_id);
                public static final String teamId = App.getContext().getString(R.string.webapi_url_param_team_id);

                public static final String flag = App.getContext().getString(R.string.webapi_url_param_flag);

                public static final String keywords = App.getContext().getString(R.string.webapi_url_param_keywords);

                public static final String callbackUrl = App.getContext().getResources().getString(R.string.webapi_url_param_callback_url); // the callback url

                /*
                ** type field values
                */
                public static final class typefield {

                    public static final String bundle = App.getContext().getString(R.string.type_bundle);
                    public static final String game = App.getContext().getString(R.string.type_game);
                    public static final String challenge = App.getContext().getString(R.string.type_challenge);
                    public static final String claim = App.getContext().getString(R.string.type_claim);

                    public static final String user = App.getContext().getString(R.string.type_user);
                }
            }

            /*
            ** Web API URL Actions
            */
            public static final class action {

                public static final String login = App.getContext().getString(R.string.webapi_url_action_login);
                public static final String apiLogin = App.getContext().getString(R.string.webapi_url_action_login_api);
                public static final String updateUser = App.getContext().getString(R.string.webapi_url_action_update_user);
                public static final String validateSession = App.getContext().getString(R.string.webapi_url_action_validate_session);

                public static final String join = App.getContext().getString(R.string.webapi_url_action_join);
                public static final String claim = App.getContext().getString(R.string.webapi_url_action_claim);
                public static final String accept = App.getContext().getString(R.string.webapi_url_action_accept);
                public static final String bookmark = App.getContext().getString(R.string.webapi_url_action_bookmark);
                public static final String rate = App.getContext().getString(R.string.webapi_url_action_rate);
                public static final String follow = App.getContext().getString(R.string.webapi_url_action_follow);
                public static final String comment = App.getContext().getString(R.string.webapi_url_action_comment);
                public static final String deleteClaim = App.getContext().getString(R.string.webapi_url_action_delete_claim);
                public static final String save = App.getContext().getString(R.string.webapi_url_action_savesettings);
                public static final String register = App.getContext().getString(R.string.webapi_url_action_register);
                public static final String settings = App.getContext().getString(R.string.webapi_url_action_settings);

                public static final String purchaseItem = App.getContext().getString(R.string.webapi_url_action_purchase_item);
                public static final String redeemItem = App.getContext().getString(R.string.webapi_url_action_redeem_item);
            }

            /*
            ** Web API URL Objects
            */
            public static final class object {

                public static final String masters = App.getContext().getString(R.string.webapi_url_object_masters);
                public static final String bundles = App.getContext().getString(R.string.webapi_url_object_bundles);
                public static final String games = App.getContext().getString(R.string.webapi_url_object_games);
                public static final String categories = App.getContext().getString(R.string.webapi_url_object_categories);
                public static final String challenges = App.getContext().getString(R.string.webapi_url_object_challenges);
                public static final String bonusChallenge = App.getContext().getString(R.string.webapi_url_object_bonus_challenge);
                public static final String claims = App.getContext().getString(R.string.webapi_url_object_claims);
                public static final String users = App.getContext().getString(R.string.webapi_url_object_users);
                public static final String rewards = App.getContext().getString(R.string.webapi_url_object_rewards);
                public static final String store = App.getContext().getString(R.string.webapi_url_object_store);
                public static final String purchases = App.getContext().getString(R.string.webapi_url_object_purchases);
                public static final String comments = App.getContext().getString(R.string.webapi_url_object_comments);
                public static final String score = App.getContext().getString(R.string.webapi_url_object_score);
                public static final String followers = App.getContext().getString(R.string.webapi_url_object_followers);
                public static final String following = App.getContext().getString(R.string.webapi_url_object_following);
                public static final String teams = App.getContext().getString(R.string.webapi_url_object_teams);
                public static final String notifications = App.getContext().getString(R.string.webapi_url_object_notifications);
                public static final String unread = App.getContext().getString(R.string.webapi_url_object_unread);
                public static final String bookmarks = App.getContext().getString(R.string.webapi_url_object_bookmarks);
                public static final String accepts = App.getContext().getString(R.string.webapi_url_object_accepts);
                public static final String alerts = App.getContext().getString(R.string.webapi_url_object_alerts);
                public static final String validator = App.getContext().getString(R.string.webapi_url_object_validator);
                public static final String widget = App.getContext().getString(R.string.webapi_url_object_widget);
            }

            /*
            ** Web URL Actions
            */
            public static final class webAction {

                public static final String challenge = App.getContext().getString(R.string.webapi_url_web_action_challenge);
                public static final String claim = App.getContext().getString(R.string.webapi_url_web_action_claim);
            }

            /*
            ** Web URL Packages
            */
            public static final class webPackage {

                public static final String play = App.getContext().getString(R.string.webapi_url_web_package_play);
            }

            public static final class delimiter {

                public static final String schemeDomainConnector = "://"; // the delimiter between the scheme and domain
                public static final char urlString = '/'; // the delimiter that signifies a new part of the string
                public static final char startQuery = '?'; // the delimiter that signifies the start of query parameters
                public static final char nextParameter = '&'; // the delimiter between parameters
                public static final char assignParamValue = '='; // the delimiter between parameter key and value
            }
        }

        /*
        ** Post component values and headers
        */
        public static final class postComponent {

            /**
             * The common values for headers/components
             */
            public static final class value {

                public static final String formData = "form-data";
                public static final String plainType = "text/plain";

                public static final class field {

                    public static final String charset = "charset";
                    public static final String filename = "filename";
                    public static final String name = "name";
                }
            }

            public static final class header {

                public static final String contentDisposition = "Content-Disposition";
                public static final String contentLength = "Content-Length";
                public static final String contentType = "Content-Type";
            }
        }

        /*
        ** Connection settings
        */
        public static final class setting {

            public static final String characterEncoding = App.getContext().getString(R.string.setting_default_character_encoding);
            public static final int connectTimeout = 120000; // milliseconds
            public static final int readTimeout = 200000; // milliseconds
            public static final int loginTimeout = 350000; // milliseconds
            public static final int maxBufferSize = 65536; // bytes
            public static final boolean useCaches = false;
        }

        /*
        ** Connection results values
        */
        public static final class result {

            public static final String encodingKey = "encoding";
            public static final String contentTypeKey = "contentType";
            public static final String resultKey = "result";
            public static final String errorStr = "ERROR";
            public static final String errorKey = "error";
        }

        public static final class httpHeader {

            public static final String[] get = App.getContext().getResources().getStringArray(R.array.connection_httpheader_get);
            public static final String[] post = App.getContext().getResources().getStringArray(R.array.connection_httpheader_post);
            public static final String multipart = App.getContext().getString(R.string.connection_httpheader_multipart);
        }

        /**
         * For multi part form-data, and url delimeters
         */
        public static final class delimiter {

            public static final String lineEnd = "\r\n"; // the line terminator
            public static final String twoHyphens = "--";
            public static final String boundaryPart = App.getContext().getString(R.string.connection_multipart_boundary);
            public static final String boundary = boundaryPart + UUID.randomUUID() + boundaryPart; // method for unique id
            public static final String multipart = (lineEnd + twoHyphens + boundary + lineEnd); // the mutipart delimiters
            public static final String endRequest = (lineEnd + twoHyphens + boundary + twoHyphens + lineEnd); // at the end of multipart for a request

            /*
            ** Header delimiters
            ** Eg: Content-Id: <test.xml.240142010>
            */
            public static final class header {

                public static final String def = ":"; // define a key:value pair
                public static final String end = lineEnd; // end of a headers list
            }

            /*
            ** Header field delimiters
            ** Eg: Content-Disposition:Form-data; name="Param 2"; filename="browserlogo.png"; charset="UTF-8"
            */
            public static final class field {

                public static final String def = "="; // define a key=value pair
                public static final String end = ";"; // end of a header field
                public static final String and = "&"; // the usual is for key=value&key=value, use this one instead
                public static final String string = "\""; // signifies that input param should be a string
            }
        }
    }

    /**
	* The purpose of this class is to encapsulate
	* Google Analytics related values.
	*/
    public static final class analytics {

        public static final boolean useGoogleAnalytics = App.getContext().getResources().getBoolean(R.bool.setting_use_google_analytics); // whether to use Google Analytics
        public static final boolean useFirebaseAnalytics = App.getContext().getResources().getBoolean(R.bool.setting_use_firebase_analytics); // whether to use Firebase Analytics
    }

    /**
	* The purpose of this class is to encapsulate
	* Facebook related values.
	*/
    public static final class facebook {

        public static final class graph {

            public static final String email = App.getContext().getString(R.string.fb_graph_email); // used by graph API
        }

        public static final String[] permissions = App.getContext().getResources().getStringArray(R.array.setting_fb_permissions); // used by facebook, used for Facebook login
    }

    /**
	* The purpose of this is to set a
	* central location for constants
	* that the api uses, usually predefined.
	*/
    public static final class api {

        /*
        ** Web API result key names
        */
        public static final class keyName {

            public static final String code = App.getContext().getString(R.string.key_code); // the returned result code
            public static final String more = App.getContext().getString(R.string.key_more); // whether the returned result is full or not
            public static final String error = App.getContext().getString(R.string.key_error); // the returned error message
        }

        /*
        ** Web API result codes
        */
        public static final class resultCode {

            public static final int success = 200; // request is correct and success
        }

        /*
        ** projection values, usually predefined
        */
        public static final class projection {

            public static final String[] apiLogin = App.getContext().getResources().getStringArray(R.array.projection_login_api);
            public static final String[] apiLoginExtras = App.getContext().getResources().getStringArray(R.array.projection_api_login_extras);
            public static final String[] savedSession = App.getContext().getResources().getStringArray(R.array.projection_saved_session);
        }

        public static final class setting {

            public static final String secretKey = App.getContext().getResources().getString(R.string.webapi_secret); // the constant secret key
        }
    }

    public static final class io {

        public static final char slash = '/'; // used by IO, for string path building

        public static final class cache {

            public static final class filename {

                public static final String session = "session"; // used by cached/saved session
            }
        }

        public static final class typeface {

            public static final String folder = "fonts"; // the typeface folder under assets
            public static final String extension = ".ttf";
        }
    }

    /**
	* For bundle keys to other activities/fragments, usually
	* when passing values/objects/etc to other activities/fragments -> putExtra methods.
	* Used commonly by Activity intents, but not limited to.
	*/
    public static final class bundleKey {

        // the "global" key values, for use across application
        public static final String objectId = "activity.objectId"; // used for the object id
        public static final String title = "activity.title"; // the title (may be used as page title)
        public static final String data = "data"; // used for any custom Serializable/Parcelable data objects
        public static final String game = "game"; // used by some classes to access a Game

        // for menu/menu adapter, etc
        public static final class menu {

            public static final class adapter {

                public static final String itemName = "menuAdapter.itemName";
                public static final String itemIcon = "menuAdapter.itemIcon";
                public static final String selected = "menuAdapter.selected";
                public static final String entryType = "menuAdapter.entryType";
                public static final String currentlySelectedPos = "menuAdapter.selected.pos";

                public static final class notification {

                    public static final String count = "menuAdapter.notification.count";
                }
            }

            public static final class sliding {

                public static final String contentFragment = "slidingMenu.contentFragment";
                public static final String menuActivated = "slidingMenu.menuActivated";
            }
        }

        public static final class item {

            public static final String position = "item.position";
        }

        // for fragment parent
        public static final class fragmentParent {

            public static final String currentlySelectedFragIdx = "fragment.parent.currentlySelectedFragIdx";
        }

        public static final class list {

            public static final String scopeType = "list.scopeType";
            public static final String scopeId = "list.scopeId";
            public static final String hasSeeMore = "list.hasSeeMore";
            public static final String currentPage = "list.currentPage";
            public static final String firstVisiblePosition = "list.firstVisiblePosition"; // the first visible position
            public static final String filters = "list.filters"; // the filter
            public static final String fetched = "list.fetched"; // check if the fetch button has been pressed at least once
        }

        public static final class challengeClaim {

            public static final String isURLEntry = "challengeClaim.isURLEntry"; // for isURLEntry property
        }
    }

    public static final class map {

        public static final float zoom = 18.0F;
    }

    /**
	 * The sliding menu settings
	 */
    public static final class slidingMenu {

        public static final float fadeDegree = ParseUtil.parseFloat(App.getContext().getString(R.string.slidingmenu_fade_degree), Float.valueOf(0.0f), false);
        public static final int smallScreenOffset = App.getContext().getResources().getInteger(R.integer.slidingmenu_smallscreen_offset);
        public static final int largeScreenWidth = App.getContext().getResources().getInteger(R.integer.slidingmenu_largescreen_width);
    }

    // radio buttons and/or checkboxes tints
    public static final class button {

        public static final ColorStateList tint = App.getContext().getResources().getColorStateList(R.color.tint);
    }

    public static final class claim {

        public static final class setting {

            public static final int claimTimeout = 3000; // 3 seconds
            public static final class service {

                public static final int maxIdleTime = 500;
            }
        }
    }

    public static final class optionsMenu {

        // the options menu exists at all or not
        public static final boolean allowBookmarks = App.getContext().getResources().getBoolean(R.bool.setting_challengelist_allow_bookmarks);
        public static final boolean allowSharing = App.getContext().getResources().getBoolean(R.bool.setting_sharing_enabled);
        public static final boolean exists = allowBookmarks || allowSharing;

        // the actual "search" in the options menu exists or not
        public static final boolean allowChallengeSearch = App.getContext().getResources().getBoolean(R.bool.setting_challengelist_allow_search);
        public static final boolean allowTeamSearch = App.getContext().getResources().getBoolean(R.bool.setting_teamlist_allow_search);
    }

    public static final class multifieldType {

        public static final class type {

            public static final String text = "TEXT";
            public static final String integer = "INTEGER";
            public static final String floaty = "FLOAT";
            public static final String option = "OPTION";
            public static final String calendar = "CALENDAR";
        }

        public static final class hint {

            public static final String text = App.getContext().getString(R.string.txt_claimchallenge_multifielddesc_text);
            public static final String integer = App.getContext().getString(R.string.txt_claimchallenge_multifielddesc_number);
            public static final String floaty = App.getContext().getString(R.string.txt_claimchallenge_multifielddesc_number);
            public static final String option = App.getContext().getString(R.string.txt_claimchallenge_multifielddesc_option);
            public static final String calendar = App.getContext().getString(R.string.txt_claimchallenge_multifielddesc_calendar);
        }
    }

    public static final class leaderboardFilterType {

        public static final String daily = "daily";
        public static final String weekly = "weekly";
        public static final String monthly = "monthly";
        public static final String yearly = "yearly";
    }

    public static final class challengeType {

        public static final int normal = App.getContext().getResources().getInteger(R.integer.challenge_normal);

        public static final int quiz = App.getContext().getResources().getInteger(R.integer.challenge_quiz);

        public static final int prediction = App.getContext().getResources().getInteger(R.integer.challenge_prediction);

        public static final int noninteractive = App.getContext().getResources().getInteger(R.integer.challenge_noninteractive);

        public static final int api = App.getContext().getResources().getInteger(R.integer.challenge_api);

        public static final int qr = App.getContext().getResources().getInteger(R.integer.challenge_qr);

        public static final int code = App.getContext().getResources().getInteger(R.integer.challenge_code);

        public static final int key = App.getContext().getResources().getInteger(R.integer.challenge_key);

        public static final int quizrepeat = App.getContext().getResources().getInteger(R.integer.challenge_quizrepeat);

        public static final int poll = App.getContext().getResources().getInteger(R.integer.challenge_poll);

        public static final int invitation = App.getContext().getResources().getInteger(R.integer.challenge_invitation);

        public static final int multifield = App.getContext().getResources().getInteger(R.integer.challenge_multifield);

        public static final int personalityQuiz = App.getContext().getResources().getInteger(R.integer.challenge_personalityquiz);
    }

    public static final class extras {

        public static final class qr {

            // the QR challenge class used by QR system
            public static final Class<? extends GTBaseActivity> qrChallengeExtraClass = null; // this needs to be implemented by white label developer

            // the QR profile class used by QR system
            public static final Class<? extends GTBaseActivity> qrProfileExtraClass = null; // this needs to be implemented by white label developer
        }
    }

    public static final class date {

        public static final class format {

            // details of the format can be found on developer SimpleDateFormat list
            public static final String pretty = "EEE, d MMM yyyy"; // a pretty date

            public static final String json = "yyyy-MM-dd HH:mm:ss"; // datetime format used in the JSON data from API
        }
    }

    public static final class exception {

        public static final class uav {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_uav_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_uav_msg_userfriendly); // the exception message (userfriendly)
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_uav_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_uav_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_uav_surface); // whether to throw upwards or not
        }

        public static final class outOfRangeNumber {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_outofrange_number_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_outofrange_number_msg_userfriendly); // the exception message (userfriendly)

                public static final class detail {

                    public static final String range = App.getContext().getString(R.string.txt_failure_userinput_outofrange_number_range); // the detail message for userfriendly
                }
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_outofrange_number_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_outofrange_number_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_outofrange_number_surface); // whether to throw upwards or not
        }

        public static final class userinput {

            public static final class type {

                public static final String integerOnly = App.getContext().getString(R.string.txt_failure_userinput_integer); // for integer only input
                public static final String numberOnly = App.getContext().getString(R.string.txt_failure_userinput_number); // for number only input
            }

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_userinput_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_userinput_msg_userfriendly); // the exception message (userfriendly)
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_userinput_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_userinput_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_userinput_surface); // whether to throw upwards or not
        }

        public static final class translate {

            public static final class type {

                public static final String JSON = "JSON";
            }

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_translate_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_translate_msg_userfriendly); // the exception message (userfriendly)

                public static final class detail {

                    public static final String incomplete = App.getContext().getString(R.string.exception_translate_msg_detail_incomplete); // the detail message for userfriendly

                    public static final class incompleteSource {

                        public static final String file = String.format(incomplete, App.getContext().getString(R.string.exception_translate_msg_detail_incomplete_source_file)); // source provided is incomplete file
                        public static final String internet = String.format(incomplete, App.getContext().getString(R.string.exception_translate_msg_detail_incomplete_source_internet)); // source provided is incomplete internet resource
                    }
                }
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_translate_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_translate_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_translate_surface); // whether to throw upwards or not
        }

        public static final class api {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_api_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_api_msg_userfriendly); // the exception message (userfriendly)

                public static final class detail {

                    public static final String userIDNotSupplied = "User ID not supplied"; // for 'id' required in methods that receive user id
                    public static final String challengeIDNotSupplied = "Challenge ID not supplied"; // for 'id' required in methods that receive challenge id
                    public static final String claimIDNotSupplied = "Claim ID not supplied"; // for 'id' required in methods that receive claim id
                    public static final String storeScopeNotSupplied = "Store scope not supplied"; // for 'id' and type required in methods that receive store list
                    public static final String inventoryScopeNotSupplied = "Inventory scope not supplied"; // for 'id' and type required in methods that receive inventory list
                    public static final String storeItemIDNotSupplied = "Store item ID not supplied"; // for 'id' of a store item required in methods that receive store item id
                    public static final String rewardIDNotSupplied = "Reward ID not supplied"; // for 'id' of a reward item required in methods that receive reward item id
                    public static final String parseFloat = "Error while parsing float"; // the detail message for obtaining float via parsing
                    public static final String parseDouble = "Error while parsing double"; // the detail message for obtaining double via parsing
                    public static final String parseInt = "Error while parsing int"; // the detail message for obtaining int via parsing
                }
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_api_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_api_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_api_surface); // whether to throw upwards or not
            public static final boolean noDetail = App.getContext().getResources().getBoolean(R.bool.exception_api_no_detail); // if no detail message in the translation for the result from API, then use userfriendly message only
        }

        public static final class ui {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_ui_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_ui_msg_userfriendly); // the exception message (userfriendly)

                public static final class detail {

                    public static final String showloading = "Error while starting loading animation"; // the "show loading" detail message
                    public static final String hideloading = "Error while hiding loading animation"; // the "hide loading" detail message
                    public static final String attachParent = "Error while attaching to parent"; // the "attach parent" detail message
                }
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_ui_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_ui_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_ui_surface); // whether to throw upwards or not
        }

        public static final class http {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_http_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_http_msg_userfriendly); // the exception message (userfriendly)
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_http_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_http_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_http_surface); // whether to throw upwards or not
        }

        public static final class notConnected {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_notconnected_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_notconnected_msg_userfriendly); // the exception message (userfriendly)
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_notconnected_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_notconnected_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_notconnected_surface); // whether to throw upwards or not
        }

        public static final class connection {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_connection_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_connection_msg_userfriendly); // the exception message (userfriendly)

                public static final class detail {

                    public static final String closingInputStream = "upon closing input stream"; // the "closing input stream" detail message
                    public static final String closingOutputStream = "upon closing output stream"; // the "closing output stream" detail message
                }
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_connection_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_connection_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_connection_surface); // whether to throw upwards or not
        }

        /**
        * All exceptions from external should be converted to this when "surface" is TRUE.
        */
        public static final class wrapper {

            public static final class msg {

                public static final String debug = "GTWrapperException"; // the exception message (debug)
                public static final String userfriendly = ""; // the exception message (userfriendly) - this usually is the "exception cause" message
            }

            // internal
            public static final boolean silent = true; // relies on the readings of the wrappee
            public static final boolean sendErrorReport = false; // relies on the readings of the wrappee
            public static final boolean surface = true; // rethrow to the parent
        }

        public static final class session {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_session_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_session_msg_userfriendly); // the exception message (userfriendly)

                public static final class detail {

                    public static final String cacheSave = App.getContext().getString(R.string.exception_session_msg_detail_cache_save); // detail message for cache save session
                    public static final String bundleSave = App.getContext().getString(R.string.exception_session_msg_detail_bundle_save); // detail message for save instance state session
                    public static final String bundleRestore = App.getContext().getString(R.string.exception_session_msg_detail_bundle_restore); // detail message for retore instance state session
                }
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_session_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_session_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_session_surface); // whether to throw upwards or not
        }

        public static final class fblogin {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_fblogin_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_fblogin_msg_userfriendly); // the exception message (userfriendly)
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_fblogin_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_fblogin_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_fblogin_surface); // whether to throw upwards or not
        }

        public static final class login {

            public static final class msg {

                public static final String debug = App.getContext().getString(R.string.exception_login_msg_debug); // the exception message (debug)
                public static final String userfriendly = App.getContext().getString(R.string.exception_login_msg_userfriendly); // the exception message (userfriendly)
            }

            // internal
            public static final boolean silent = App.getContext().getResources().getBoolean(R.bool.exception_login_silent); // whether to be silent or not (print message or not)
            public static final boolean sendErrorReport = App.getContext().getResources().getBoolean(R.bool.exception_login_send_error_report); // whether to send an error report or not
            public static final boolean surface = App.getContext().getResources().getBoolean(R.bool.exception_login_surface); // whether to throw upwards or not
        }
    }

    public static final class push {

        public static final class parse {

            public static final class objectKey {

                public static final String masterId = "master_id";
                public static final String bundleId = "game_id";
                public static final String userId = "user_id";
                public static final String user = "user";
            }

            public static final class extraKey {

                public static final String channel = "com.parse.Channel";
                public static final String data = "com.parse.Data";
            }

            public static final String logTag = "com.parse.push";

            public static final String[] projection = App.getContext().getResources().getStringArray(R.array.projection_parse_push);
        }
    }

    public static final class translation {

        public static final class regex {

            public static final String delimiterPattern = "(?=[@#])"; // the delimiter pattern - using regex "lookahead" technique
        }

        public static final class common {

            public static final String codeName = api.keyName.code;
            public static final String moreName = api.keyName.more;
            public static final String error = api.keyName.error;
            public static final String code = typeIdentifier.intType + delimiter.type + codeName; // for retrieving 'code' of result
            public static final String more = typeIdentifier.booleanType + delimiter.type + moreName; // for retrieving 'more' of result
        }

        /*
         * The default values for faster parsing
         */
        public static final class defaultValue {

            public static final String resultMap = "map";
            public static final String objectName = "main";
            public static final String object = delimiter.object + objectName;
            public static final String listName = App.getContext().getString(R.string.key_list);
            public static final String list = delimiter.list + listName;
            public static final String resultList = listName;
        }

        public static final class typeIdentifier {

            public static final String intType = "i";
            public static final String longType = "l";
            public static final String booleanType = "b";
            public static final String doubleType = "d";
        }

        public static final class delimiter {

            public static final String type = ":";
            public static final String object = "#";
            public static final String list = "@";
        }
    }
}
