// Stand-in for Glide's Options (decode options).
package loading

class DecodeOptions
