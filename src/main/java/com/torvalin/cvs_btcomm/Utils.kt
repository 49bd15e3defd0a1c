package com.torvalin.cvs_btcomm

import android.location.Location
import kotlin.math.abs

private val hexArray = "0123456789ABCDEF".toCharArray()

fun locationAsDms(location: Location): String
{
  return locationAsDms(location.latitude, location.longitude)
}

fun locationAsDms(latitude: Double, longitude: Double): String
{
  return latitudeAsDMS(latitude, 2) + ", " + longitudeAsDMS(longitude, 2)
}

fun latitudeAsDMS(latitude: Double, decimalPlace: Int): String
{
  // Zero counts as "S" because the test is strictly greater than zero; longitude likewise gives
  // "W".
  val latitudeRef = if (latitude > 0) "N" else "S"
  val latitude = Location.convert(abs(latitude), Location.FORMAT_SECONDS)

  return replaceDelimiters(latitude, decimalPlace) + " " + latitudeRef // replace delimiters and add latitudeRef
}

fun longitudeAsDMS(longitude: Double, decimalPlace: Int): String
{
  val longitudeRef = if (longitude > 0) "E" else "W"
  val longitude = Location.convert(abs(longitude), Location.FORMAT_SECONDS)

  return replaceDelimiters(longitude, decimalPlace) + " " + longitudeRef // replace delimiters and add longitudeRef
}

private fun replaceDelimiters(str: String, decimalPlace: Int): String
{
  var str = str
  str = str.replaceFirst(":".toRegex(), "°") // replace first occurrence of ":" with "°"
  str = str.replaceFirst(":".toRegex(), "'") // replace second occurrence of ":" with "'"

  // This keeps decimalPlace digits after the dot (or a locale's comma) and cuts the rest without
  // rounding, e.g. 56.78901 with 2 becomes 56.78. Whole seconds have no separator and are kept
  // whole.
  val endIndex = str.indexOfAny(charArrayOf('.', ',')) + 1 + decimalPlace // get searched substring given decimalPlace

  if (str.indexOfAny(charArrayOf('.', ',')) >= 0 && endIndex < str.length)
    str = str.substring(0, endIndex) // get substring given endIndex
  return str + "\"" // add " to the end of the string
}

fun ByteArray?.toHex() = toHex("")

fun ByteArray?.toHex(delimiter: String): String
{
  // A null array gives the text "null" instead of throwing.
  if (this == null) return "null"

  val hexChars = CharArray(this.size * 2)

  // for each byte in our array, create two characters
  // that correspond to the hex value of the byte
  this.forEachIndexed { i, byte ->
    val intVal = byte.toInt() and 0xFF // mask with 0xFF to treat the byte as unsigned
    // The mask keeps intVal in 0..255, so the shifted value always indexes 0..15.
    hexChars[i * 2] = hexArray[intVal.ushr(4)] // get the first character of the hex value
    hexChars[i * 2 + 1] = hexArray[intVal and 0x0F]
  }

  return insertDelimiterAfterEveryNthCharacter(String(hexChars), delimiter, 2)
}

fun insertDelimiterAfterEveryNthCharacter(input: String = "", delimiter: String = "", n: Int): String
{
  // delimiter goes between the pairs, not after the last one
  return input.replace("(\\S){2}".toRegex()) {
    // Every pair except the last gets the delimiter, so "0AFF" with ":" becomes "0A:FF", with no
    // trailing ":".
    if (it.next() == null) it.value else it.value + delimiter
  }

}
