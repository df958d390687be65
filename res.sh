# AAR classes onto the class path; the sources and R into target/r; the resource apk
set -e
cd target
c=../node_modules/@capacitor/android/capacitor/src/main
S="-S ../src/main/res -S $c/res" P=com.getcapacitor.android
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  S="$S -S $d/res" P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
sed -i -E 's/<id /<item type="id" /; s/<attr format="[a-z]*" name="android:/<attr name="android:/' aar/*/res/values/values.xml
rm -rf r; mkdir r
cp -r ../src/main/java/. $c/java/. ../node_modules/capacitor-*/android/src/main/java/. r
aapt package -fm --auto-add-overlay --extra-packages $P -M ../src/main/AndroidManifest.xml $S -A ../src/main/assets -A $c/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk
