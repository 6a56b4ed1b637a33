package com.ralroren.cobrainstallatori.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralroren.cobrainstallatori.data.DatabaseHelper;
import com.ralroren.cobrainstallatori.data.contract.ValidationDamagesContract;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;

import java.util.List;

/**
 * Every method is static and works through the content resolver at
 * ValidationDamagesContract.ALL_ELEMENTS_URI; failures surface as ContentProviderException.
 */
@Deprecated
public class ValidationDamagesDao {

   /**
    * Inserisce un oggetto al content provider.
    *
    * @param context
    * @param cv      {@link ContentValues} rappresentante il danno
    * @return {@link Uri}
    * @throws ContentProviderException
    */
   public static Uri insertDamage(
         final Context context,
         final ContentValues cv) throws ContentProviderException {

      Uri damageUri = context.getContentResolver().insert(ValidationDamagesContract.ALL_ELEMENTS_URI, cv);

      // A null Uri is the resolver's only failure signal for insert; the message includes the
      // rejected values for diagnosis.
      if (damageUri == null) {

         throw new ContentProviderException(new StringBuilder()
               .append("Failed to insert ValidationDamage in Content Provider. Values : ")
               .append(cv.toString())
               .toString());

      }

      return damageUri;

   }

   /**
    * Recupera tutti i danni riferiti al validation code indicato.
    *
    * @param validationCode
    * @param context
    * @return  La {@link Cursor} con tutti i danni.
    * @throws ContentProviderException
    */
   public static Cursor getDamagesByValidation(final Context context, final long validationCode) throws ContentProviderException {

      // The code is passed as a bound argument, not concatenated into the selection.
      final String[] args = new String[]{String.valueOf(validationCode)};

      Cursor validationDamagesCursor = context.getContentResolver()
            .query(ValidationDamagesContract.ALL_ELEMENTS_URI, null, "validation_damages.validationCode = ?", args, null);

      // The returned cursor is open; the caller owns it and must close it.
      if(validationDamagesCursor == null){ throw new ContentProviderException("Error in getDamagesByValidation"); }

      return validationDamagesCursor;

   }

   /**
    * Recupera il numero del prossimo danno.
    * @param context
    * @return
    * @throws ContentProviderException
    */
   public static int getNextDamageNumber(final Context context)
         throws ContentProviderException{

      // Asks only for the highest _id, aliased back to _id so getColumnIndex below finds it.
      Cursor nextDamageNumberCursor = context.getContentResolver()
            .query(ValidationDamagesContract.ALL_ELEMENTS_URI, new String[]{"MAX(_id) AS _id"}, null, null, null );

      if(nextDamageNumberCursor == null){ throw new ContentProviderException("Error getNextDamageNumber"); }

      int nextDamageNumber = 1;

      if (nextDamageNumberCursor.moveToLast()) {

        nextDamageNumber = nextDamageNumberCursor.getInt(nextDamageNumberCursor.getColumnIndex("_id"));

      }

      nextDamageNumberCursor.close();

      // One past the highest id: with a top _id of 41, the next number is 42.
      return (nextDamageNumber + 1 );

   }

   /**
    * Elimina la riga riferita al danno catturato con il validation code e il path indicati.
    *
    * @param validationCode
    * @param path
    * @param context
    * @throws ContentProviderException
    */
   public static void deleteDamage(
         final Context context,
         final long validationCode,
         final String path) throws ContentProviderException {

      String column = "validationCode = ? AND path = ?";
      final String[] args= new String[]{String.valueOf(validationCode), path};

      // A count of 0, meaning no row matched, is not treated as failure; only -1 throws.
      if(
            context.getContentResolver()
                  .delete(ValidationDamagesContract.ALL_ELEMENTS_URI, column, args) == -1){

         throw new ContentProviderException("Delete failed");

      }

   }

   /**
    * Il metodo elimina tutti quei danni il cui validationCode non è presente nella lista passata.
    *
    * @param context
    * @param validationCodes
    * @throws ContentProviderException
    */
   public static void cleanDamages(final Context context, final List<String> validationCodes) throws ContentProviderException {

      // One placeholder per list entry, so the selection and the args array below always have the
      // same length.
      String column = "validation_damages.validationCode NOT IN (" + DatabaseHelper.addWhereInClause(validationCodes.size()) + ")";

      if(
            context.getContentResolver()
                  .delete(ValidationDamagesContract.ALL_ELEMENTS_URI, column, validationCodes.toArray(new String[validationCodes.size()])) == -1){

         throw new ContentProviderException("Delete failed");

      }

   }

}
